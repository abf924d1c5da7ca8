/*
 * Builds a file name by appending the recorder type's suffix to the given name. A null type throws
 * NullPointerException.
 */
package dradelor.sdk.support.record.core.naming;

import dradelor.sdk.support.record.core.AudioRecorderType;

public class DefaultFileNameGenerator implements FileNameGenerator {
	@Override
	public String generateFileName(String name, AudioRecorderType audioRecorderType) {
		return name + audioRecorderType.getSuffix();
	}
}
