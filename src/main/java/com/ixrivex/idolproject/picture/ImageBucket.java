/*
 * Holder for a named image group, its item list and a count.
 */
package com.ixrivex.idolproject.picture;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
