/*
 * Records one download range: its start and end positions and how many bytes are complete. Only
 * the completed count can change after construction.
 */
package com.privoto.def.sdk.code.bean;

public class DownloadInfo {
	private int startPos;
	private int endPos;
	private int compeleteSize;

	public DownloadInfo(int startPos, int endPos, int compeleteSize) {
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
	}

	public int getStartPos() {
		return startPos;
	}
	public int getCompeleteSize() {
		return compeleteSize;
	}
	public void setCompeleteSize(int compeleteSize) {
		this.compeleteSize = compeleteSize;
	}
}
