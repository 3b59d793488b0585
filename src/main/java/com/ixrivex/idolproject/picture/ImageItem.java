/*
 * A serializable record of one image, so lists of them can travel as intent extras.
 */
package com.ixrivex.idolproject.picture;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
	public long imageSize;
}
