/*
 * Mutable holder for one entry in a storage or file listing: a path, a display name, a file type,
 * a folder flag and a file-system type, each set through its setter and left null or false until
 * set.
 */
package dradelor.sdk.support.ustorage.bean;

public class StorageDevice {

	private String path;

	private boolean isFolder;

	private String fileName;

	private String fileType;

	private String fsType; // 设备格式

	public String getFileName() {
		return fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public String getFsType() {
		return fsType;
	}

	public String getPath() {
		return path;
	}

	public boolean isFolder() {
		return isFolder;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setFolder(boolean folder) {
		isFolder = folder;
	}

	public void setFsType(String fsType) {
		this.fsType = fsType;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
