/*
 * Static logging helpers for the downloader. Messages go to Android's Log, and logError and
 * logMessage also append to a shared text buffer. logException writes that buffer, the stack trace
 * and device fields to a fixed error log file, and showSendErrorDialog offers to send that file.
 * sendSpecLog writes a device and memory report to a separate file, uploads it, and shows the
 * outcome in a toast.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Log management static class.
 * This class is abstraction for logging and notifying an exception.
 * This helps to take memo and store an exception log.
 */
public class LvLog extends Activity{
	static String debugTag = "debug";  
	static String infoTag = "information";  
	static String warningTag = "warning";  
	static String errorTag = "error";  
	/**
	 * Collects logError and logMessage lines; nothing in this class clears it, so each error file
	 * includes every message buffered since the class loaded.
	 */
	static String logBuffer = "";
	
	public static void sendSpecLog(Context context)
	{//スペックのログ出力
        PrintWriter pw=null;                
        FileOutputStream fos=null;    
        // The device model is part of the name; for example, model X gives
        // Spec_NANMD19C_X_downloader_error.txt under the storage path.
        final String specLogPath = MainActivity.getStoragePath(true) + "/Spec_NANMD19C_" + Build.MODEL + "_downloader_error.txt";
        try {
			fos=new FileOutputStream(specLogPath);

			pw=new PrintWriter(fos);
			
			pw.println("Build.BOARD:\t\t\t\t\t" + Build.BOARD);
			pw.println("Build.BRAND:\t\t\t\t\t" + Build.BRAND);
			pw.println("Build.CPU_ABI:\t\t\t\t\t" + Build.CPU_ABI);
			pw.println("Build.DEVICE:\t\t\t\t\t" + Build.DEVICE);
			pw.println("Build.DISPLAY:\t\t\t\t\t" + Build.DISPLAY);
			pw.println("Build.FINGERPRINT:\t\t\t\t" + Build.FINGERPRINT);
			pw.println("Build.HOST:\t\t\t\t\t\t" + Build.HOST);
			pw.println("Build.ID:\t\t\t\t\t\t" + Build.ID);
			pw.println("Build.MANUFACTURER:\t\t\t\t" + Build.MANUFACTURER);
			pw.println("Build.MODEL:\t\t\t\t\t" + Build.MODEL);
			pw.println("Build.PRODUCT:\t\t\t\t\t" + Build.PRODUCT);
			pw.println("Build.TAGS:\t\t\t\t\t\t" + Build.TAGS);
			pw.println("Build.TIME:\t\t\t\t\t\t" + Build.TIME);
			pw.println("Build.TYPE:\t\t\t\t\t\t" + Build.TYPE);
			pw.println("Build.USER:\t\t\t\t\t\t" + Build.USER);			
			pw.println("Build.class:\t\t\t\t\t" + Build.class);
			pw.println("Build.VERSION.CODENAME:\t\t\t" + Build.VERSION.CODENAME);
			pw.println("Build.VERSION.INCREMENTAL:\t\t" + Build.VERSION.INCREMENTAL);
			pw.println("Build.VERSION.RELEASE:\t\t\t" + Build.VERSION.RELEASE);
			pw.println("Build.VERSION.SDK:\t\t\t\t" + Build.VERSION.SDK);
			pw.println("Build.VERSION.SDK_INT:\t\t\t" + Build.VERSION.SDK_INT);
			pw.println("Build.VERSION_CODES.BASE:\t\t" + Build.VERSION_CODES.BASE);
			pw.println("Build.VERSION_CODES.BASE_1_1:\t" + Build.VERSION_CODES.BASE_1_1);
			pw.println("Build.VERSION_CODES.CUPCAKE:\t" + Build.VERSION_CODES.CUPCAKE);
			pw.println("Build.VERSION_CODES.CUR_DEVELOPMENT:" + Build.VERSION_CODES.CUR_DEVELOPMENT);
			pw.println("Build.VERSION_CODES.DONUT:\t\t" + Build.VERSION_CODES.DONUT);
			pw.println("Build.VERSION_CODES.ECLAIR:\t\t" + Build.VERSION_CODES.ECLAIR);
			pw.println("Build.VERSION_CODES.ECLAIR_0_1:\t" + Build.VERSION_CODES.ECLAIR_0_1);
			pw.println("Build.VERSION_CODES.ECLAIR_MR1:\t" + Build.VERSION_CODES.ECLAIR_MR1);
			
			Runtime runtime= Runtime.getRuntime();
			long totalMemory=runtime.totalMemory();
			/*利用可能メモリ*/
			pw.println("runtime.totalMemory():\t\t\t" + totalMemory/1024);
			pw.println("runtime.freeMemory():\t\t\t" + runtime.freeMemory()/1024);
			pw.println("runtime.maxMemory():\t\t\t" + runtime.maxMemory()/1024);
			
			pw.println("rootPath:\t\t\t\t\t\t" + specLogPath);
                            
			// The writer is closed before uploading so that all printed lines are flushed to the
			// file the uploader reads.
			pw.close();
			
			// An upload failure is logged and shown in a toast, while a failure to open the file
			// skips both the report and the upload.
			try {
				FileUploader.uploadFile(specLogPath);
				Toast.makeText(context, "スペックのログの送信に成功しました。", Toast.LENGTH_SHORT).show();
			} catch (Exception e1) {
				LvLog.logException(e1);
				Toast.makeText(context, "スペックのログの送信に失敗しました。原因：?" + e1.toString(), Toast.LENGTH_SHORT).show();
			}
        } catch (FileNotFoundException ev) {
        	ev.printStackTrace();
        }				
	}
	/**
	 * エラーログ送信ダイアログを表示する
	 * @param context
	 */
	public static void showSendErrorDialog(Context context, ConnectivityManager cm) {
		
		// Whether this file exists alone decides which message and positive-button listener the
		// dialog gets.
		File errorFile = new File(getErrorLogPath());
		
		//--- ダイアログ生成
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("エラーログの送信について");
		if(errorFile.exists()){//エラーログがあるなら
			dialog.setMessage(
					"ダウンロード中に何らかのエラーが発生した場合、エラーのログをDictVendorに送信することにより、" +
					"エラーの解決の手助けになることがあります。\n" + 
					"エラーのログを送信しますか？");
			// The file and the connectivity manager are passed to the positive button's handler so
			// that it can send the log.
			dialog.setPositiveButton("はい", new ErrorReportSender(cm, context, errorFile));
		}else{//エラーログが存在しない場合
			dialog.setMessage(
					"ダウンロード中に何らかのエラーが発生した場合、エラーのログをDictVendorに送信することにより、" +
					"エラーの解決の手助けになることがあります。\n" +
					"現在、エラーのログがないため送信する必要は有りません。");
			// With no log file, the same button is bound to EmptyClickListener instead of the
			// sender.
			dialog.setPositiveButton("はい", new EmptyClickListener());
		}
		//--- ダイアログ表示
		dialog.show();
	}
	
	public static void logException(Exception e) 
	{
		// The exception goes to Log first, so it is still recorded if the file cannot be opened.
		Log.e(errorTag, e.toString());
		try 
		{
			writeStackTraceFile(e);
		} 
		catch (FileNotFoundException ioe) 
		{ 
			// A failure to open the log file is only logged and is not rethrown to the caller.
			Log.e(debugTag, ioe.toString());
		}
	}
	public static void logDebug(String message)
	{
		Log.d(debugTag,message);
	}

	public static void logError(String tag, String message)
	{
		Log.e(tag,message);
		// Buffered lines are written at the top of the next stack trace file.
		logBuffer += message + "\n";
	}
	static String getErrorLogPath(){
		return MainActivity.getStoragePath(true) + "/DictVendor/_NANMD19C_downloader_error.txt";
	}
	
	public static void logMessage(String message)
	{
		// The message itself is used as the log tag.
		Log.e(message,message);
		logBuffer += message + "\n";
	}
	/**
	 * Opens the file without append mode, so each call replaces the previous log. The output is
	 * the buffer, then one row per stack frame, then the os, mod, dev, sdk and jid rows.
	 */
	static void writeStackTraceFile(Throwable e)throws FileNotFoundException
	{
		StackTraceElement[] stacks = e.getStackTrace();
		// エラーログ
		String filePath = getErrorLogPath();
		PrintWriter pw = new PrintWriter(new FileOutputStream(filePath));
		
		StringBuilder messageBuilder= new StringBuilder();
		messageBuilder.append(logBuffer);
		pw.println(messageBuilder.toString());			

		for(StackTraceElement se : stacks)
		{
			messageBuilder.setLength(0);
			// Each frame becomes a row such as "a.B#run:42".
			messageBuilder.append(se.getClassName()).append("#");
			messageBuilder.append(se.getMethodName()).append(":");
			messageBuilder.append(se.getLineNumber());
			pw.println(messageBuilder.toString());
		}
		pw.println("os:" + android.os.Build.VERSION.RELEASE);
		pw.println("mod:" + android.os.Build.MODEL);
		pw.println("dev:" + android.os.Build.DEVICE);
		pw.println("sdk:" + android.os.Build.VERSION.SDK);
		pw.println("jid:NANMD19C");
		pw.close();
	}
}
