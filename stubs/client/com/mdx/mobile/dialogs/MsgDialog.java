// Stand-in for the com.mdx.mobile framework (not available): a dialog that shows an error message (class named in initconfig `msgdialog`).
package com.mdx.mobile.dialogs;

import com.mdx.mobile.InitConfig;

public interface MsgDialog {
	void setMsg(InitConfig.ErrMsg em);
}
