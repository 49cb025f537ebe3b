/*
 * Immutable holder for one grid entry: a path, a display name and a directory flag, with folder
 * entries also carrying a cover image path and an image count.
 */
package com.video.love.scanfolder;

public class GridViewItem {
	public GridViewItem(String path, String name, boolean isDirectory) {
		this.path = path;
		this.isDirectory = isDirectory;
		this.name = name;
	}
	//for folder image
	public GridViewItem(String path,String pathImage, String name, boolean isDirectory,int number) {
		this.path = path;
		this.isDirectory = isDirectory;
		this.name = name;
		this.pathImage = pathImage;
		this.numberSub = number;
	}
	/**
	 * Left at 0, and pathImage at null, when the three-argument constructor is used.
	 */
	private int numberSub;
	private String path;
	private String pathImage;
	private String name;
	private boolean isDirectory;
	
	
	public int getNumberSub() {
		return numberSub;
	}
	public String getPath() {
		return path;
	}
	public String getPathImage() {
		return pathImage;
	}
	
	public String getName() {
		return name;
	}
	public boolean isDirectory() {
		return isDirectory;
	}
	
}
