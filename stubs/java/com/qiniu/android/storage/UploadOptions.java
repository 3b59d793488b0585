// Stand-in for the Qiniu SDK's upload options; callers always pass null.
package com.qiniu.android.storage;

public final class UploadOptions {
}
