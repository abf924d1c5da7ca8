/*
 * FileProvider subclass with no added code; all behaviour comes from androidx.
 */
package tv.huan.app_update.update;

import androidx.core.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
