package com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Short messages and yes/no questions shown to the user.
 */
public class MsgBox {
	public static void sysmsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 确定 runs onOk; 取消 only closes the dialog.
	 */
	public static void Confirm(Context context, String msg, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", onOk).setNegativeButton("取消", null).show();
	}
}
