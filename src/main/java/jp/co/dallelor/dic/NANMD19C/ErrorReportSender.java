/*
 * Dialog button listener that uploads the error log when a network is available. It checks Wi-Fi
 * first and only looks at the mobile network when Wi-Fi reports DISCONNECTED; with neither
 * connected, it shows a toast and returns without uploading. When FileUploader.uploadFile returns
 * normally, the report file is deleted and success is shown; any exception is logged as a message
 * only and the file is kept.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.File;

/**
 * 問題報告を実行するためのクラス。
 */
final class ErrorReportSender implements DialogInterface.OnClickListener {
	
	private final ConnectivityManager connectivityManager;
	private final Context context;
	private final File reportFile;
	
	ErrorReportSender(ConnectivityManager manager, Context context, File reportLog){
		this.connectivityManager = manager;
		this.context = context;
		this.reportFile = reportLog;
	}

	/**
	 * 問題報告を実行する
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// A Wi-Fi lookup that throws also ends in the catch below and is reported as a failed
		// send.
		try{
		    //ネットワークの接続状態を取得する
			NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			NetworkInfo.State carrierState = null;
			// Any other Wi-Fi state, such as CONNECTING, goes straight to the upload.
			if(wifiState == NetworkInfo.State.DISCONNECTED){
				//wifiに繋がっていなければ回線(0)の状態を確認
				try {
					carrierState = connectivityManager.getNetworkInfo(
							ConnectivityManager.TYPE_MOBILE).getState();
				} catch (Exception e) {
					//回線の状態が取得できなければ未接続として扱う
				}
				boolean isConnect = false;
				// A null state, left when the mobile lookup threw, counts as not connected, as
				// DISCONNECTED and UNKNOWN do.
				if(carrierState == NetworkInfo.State.DISCONNECTED 
						|| carrierState == NetworkInfo.State.UNKNOWN 
						|| carrierState == null){
					//どちらにも接続していなければ送信中止
					isConnect = false;
				} else {
					//接続済みであれば送信準備できているのでtrueにする
					isConnect = true;
				}
				if(!isConnect){
					Toast.makeText(context, "ネットワークに繋がっていないため、\nエラー情報の送信を中止しました", 
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			//送信処理の呼び出し
			// The upload reads LvLog.getErrorLogPath(), while reportFile is what is deleted
			// afterwards.
			FileUploader.uploadFile(LvLog.getErrorLogPath());
		} catch (Exception e){
			// logExceptionは送信するログファイルを上書きするため、メッセージだけを残す
			LvLog.logError("ErrorReportSender", e.toString());
			//送信できなかった場合はログを残したまま、中止したことを通知する
			Toast.makeText(context, "エラー情報の送信に失敗しました", Toast.LENGTH_LONG).show();
			return;
		}
		//送信したログファイルを削除
		reportFile.delete();
		//送信を終了したことを通知する
		Toast.makeText(context, "エラー情報の送信が完了しました", Toast.LENGTH_LONG).show();
	}
}
