/*
 * Plain data holder for one video, with public fields for its id, title, file path, duration and
 * size.
 */
package com.brivotro.hx;

public class VideoEntity {

	public int ID;
	public String title;
	public String filePath;
	public int duration;// 时长
	public int size;// 大小

	public VideoEntity() {
		super();
	}

}
