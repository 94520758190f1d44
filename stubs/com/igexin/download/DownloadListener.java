// Small working replacement for the getui download library's listener: told the current list of downloads at each change.
package com.igexin.download;

import java.util.Collection;

public interface DownloadListener {
	void onDownloadsChanged(Collection downloads);
}
