package dradelor.sdk.support.record.core.naming;

import dradelor.sdk.support.record.core.AudioRecorderType;

/**
 * 文件名生成器
 */
public interface FileNameGenerator {
	/**
	 * 生成文件名称
	 * @param name 文件名称
	 * @param audioRecorderType 录音类型
	 * @return 带后缀的文件名称
	 */
	String generateFileName(String name, AudioRecorderType audioRecorderType);
}
