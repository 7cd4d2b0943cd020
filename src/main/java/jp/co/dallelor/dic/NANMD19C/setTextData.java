/*
 * Works out the download screen's state for one of three selectable items (tool start data,
 * full-text search data, data update) and writes it into static views and fields held by
 * MainActivity. When the caller asks for the tool check, it first measures free space on the
 * storage root and the data directory and checks Wi-Fi, then mobile connectivity. It turns those
 * findings into one error code that sets the status text and can disable the download button. It
 * then picks icons from the tool-data check and the database check, and fills the title, info text
 * and button label for the selected item. The free-space fields it stores in MainActivity are read
 * again by the per-item branches; when the tool check is skipped, those fields keep whatever
 * values they already had.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class setTextData extends Activity {
	
	/**
	 * Refreshes the status text, info text, icons and download button from storage, network and
	 * installed-data checks. The button is enabled first, and later steps may only disable it or
	 * enable it again (never after a network or storage error), so the last write wins.
	 */
	static void updateDataStatus(Context context, ConnectivityManager connectivityManager, boolean mainDownloading, boolean toolChecked){
		MainActivity.downloadButton.setEnabled(true);
		// 0:エラーなし 2:SDカードの空き容量不足 3:ネットワーク未接続 4:SDカード使用不可
		int errorType = 0;
        // Storage, network and status-text work runs only when toolChecked is true; otherwise
        // errorType stays 0, which the full-text branch below treats as having no network or
        // storage error.
        if (toolChecked) {
			String sdstate = "";
			// The real mount state is read only when the storage root is the primary external
			// storage directory; any other root is treated as mounted, so error 4 can only come
			// from the primary external storage.
			if (MainActivity.getStorageRoot(true).toString().equals(Environment.getExternalStorageDirectory().toString())) {
				sdstate = Environment.getExternalStorageState();
			}
			else {
				sdstate = Environment.MEDIA_MOUNTED;
			}
			// SDカードか本体の空き容量がマイナスの場合 true
			boolean dataerror = false;
			// maskedとremovedを判定しない
			if (sdstate.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				StatFs stats = new StatFs(MainActivity.sdCardPath);
		        // Block size times available blocks is done in long to avoid int overflow, then
		        // divided by 1024; for example 4096-byte blocks with 30 free give 122880 bytes, or
		        // 120 KB, which is below 140 and sets error 2.
		        MainActivity.sdFreeKb = ((long)stats.getBlockSize() * (long)stats.getAvailableBlocks()) / 1024L;
		        File data = Environment.getDataDirectory();
		        if (data != null) {
		        	stats = new StatFs(data.getPath());
		        	// The same product divided by 1024 twice gives whole megabytes, rounded down;
		        	// if the data directory is null, mainFreeMb keeps its previous value.
		        	MainActivity.mainFreeMb = ((long)stats.getBlockSize() * (long)stats.getAvailableBlocks() / 1024L / 1024L);
		        }
		        
		        // SDカードの空き容量が140KB未満の場合
		        if (MainActivity.sdFreeKb < 140L) {
		        	errorType = 2;
					// While a main download is running, the button stays enabled even though space
					// is short.
					if (mainDownloading == false) {
						MainActivity.downloadButton.setEnabled(false);
					}
		        }
		        
		    	// SDカードと、本体の空き容量を調べる
		    	if (MainActivity.sdFreeKb < 0 ||
		    			MainActivity.mainFreeMb < 0){
		    		// 空き容量が足りない
		    		dataerror = true;
		    	}
			}
			else {
	    		// SDカードが刺さってない、使用できない場合
	    		errorType = 4;
			}
	    	
	        // The network check runs after the storage check and overwrites errorType, so low
	        // space together with no network is reported as 3 rather than 2.
	        try {
	            // Wi-Fi is checked first, and the mobile network is tried only when Wi-Fi reports
	            // DISCONNECTED, so any other Wi-Fi state, such as CONNECTING, counts as connected
	            // here.
	            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	            State state = networkInfo.getState();
	            if (state == State.DISCONNECTED) {
	                try {
	                	networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	                	state = networkInfo.getState();
	                }
	                catch (Exception e1) {
	                	// A failed mobile lookup, such as one that returns no NetworkInfo and so
	                	// throws on getState, becomes a null state, which the next test reports as
	                	// no network.
	                	state = null;
	                }

	                if (state == null || state != State.CONNECTED) {
	                	// ネットワークが動作していない場合
	                	errorType = 3;
	                }
	            }
	        } catch (Exception e) {
	            LvLog.logError("connection error", e.toString());
				// Any exception from the Wi-Fi lookup also ends as no network, without trying the
				// mobile network.
				errorType = 3;
	        }
			String dispMessage = "";
			// 全文検索用データの案内文（画面には表示しない）
			String zenbunMessage = "";
	        // エラーがないか判定する
			if (errorType == 0) {
				if (dataerror == false) {
			    	// データの存在チェックをする
			    	DictionaryDbHelper dbHelper = new DictionaryDbHelper(context);
			    	// The text chosen for missing data depends on whether an external storage path
			    	// is known; zenbunMessage is never written to a view in this method.
			    	if (dbHelper.verifyData() == false) {
			            // 本体データがインストールされていない場合
			            zenbunMessage += MainActivity.externalStoragePath != null ? "全文検索用データのインストールが可能です。\n"
			                    + "全文検索用データをインストールされますと部分一致検索、全文検索をすることができます。\n"
			                    + "インストールしなくても部分一致検索、全文検索以外のすべての機能を使用できますので、インストールは任意で行ってください。\n"
			                    + "インストール にはSDカード(外部ストレージ)に0MB以上の空き容量が必要で、"
			                    + "インストール後のサイズはメインメモリに0MB前後となります。" :
						"ツール利用開始データのインストールが完了しました。\nLogoVista電子辞典の起動できます。";
			    	}
			    	else {
			    		zenbunMessage += "全文検索用データがインストールされています。"
			    				+ "全文検索用データをダウンロードする必要はありませんが、データ破損時などに再ダウンロードも可能です。";
			    	}
				}
				else {
					zenbunMessage += "全文検索用データはインストールできません。";
				}
			}
			else{
				// エラーが出た場合
				// In every error case, a notice that the tool data is missing comes before the
				// specific error message.
				if (MainActivity.isToolDataInstalled() == false){
					dispMessage += "LVユーザーデータエクスポートツールのツール利用開始データがインストールされていません。" +
									"\n";
				}
				if (errorType == 2) {
					// SDカードの空き容量がない
					MainActivity.sdFull = true;
					dispMessage += (MainActivity.externalStoragePath != null ? "SDカード(外部ストレージ)" : "SDカード(内部ストレージ)") +
							"の空き容量を増やさないと、LVユーザーデータエクスポートツールのツール利用開始データのインストールができません。" +
							"\n";
					
					if (dataerror == false) {
	    	            // 本体データがインストールできる場合の文章
	    	            zenbunMessage += MainActivity.externalStoragePath != null ? "全文検索用データのインストールが可能です。\n"
	    	                    + "全文検索用データをインストールされますと部分一致検索、全文検索をすることができます。\n"
	    	                    + "インストールしなくても部分一致検索、全文検索以外のすべての機能を使用できますので、インストールは任意で行ってください。\n"
	    	                    + "インストール にはSDカード(外部ストレージ)に0MB以上の空き容量が必要で、"
	    	                    + "インストール後のサイズはメインメモリに0MB前後となります。" :
								"ツール利用開始データのインストールが完了しました。\nLogoVista電子辞典の起動できます。";
					}
					else {
						zenbunMessage += "全文検索用データはインストールできません。";
					}
				}
				else if (errorType == 3) {
	    			// ネットワークに接続していない
	    			MainActivity.sdFull = true;
	    			dispMessage += "ネットワークにつながっていないため、データのインストールができません。" +
	    					"\n";
	    		}
				else if (errorType == 4) {
	    			// SDカードのマウントができない場合
	    			MainActivity.sdFull = true;
	    			dispMessage += (MainActivity.externalStoragePath != null ? "SDカード(外部ストレージ)" : "SDカード(内部ストレージ)") +
								"が使用できない状態のため、ツール利用開始データのインストールができません。" +
								"\n";
	    		}
				// Every error type disables the button here, even during a main download, unlike
				// the low-space step above.
				MainActivity.downloadButton.setEnabled(false);
			}
			// The status text is written only inside the tool-check block, so it keeps its old
			// content when toolChecked is false.
			MainActivity.statusText.setText(dispMessage);
		}
                	
    	// Icon and per-item updates run whether or not the tool check ran, using fresh checks of
    	// installed data.
    	boolean toolDataComplete = MainActivity.isToolDataInstalled();

		DictionaryDbHelper dbHelper = new DictionaryDbHelper(context);
		// verifyData returning true means the full-text data is installed; this result drives only
		// the icons, and the full-text branch checks again with its own helper.
		boolean zenbunDataComplete = dbHelper.verifyData();
    	
		if (toolDataComplete) {
			MainActivity.toolDataIcon.setBackgroundResource(R.drawable.download_data_complete_icon);
		} else {
			MainActivity.toolDataIcon.setBackgroundResource(R.drawable.download_data_icon);
		}
		
		if (zenbunDataComplete) {
			MainActivity.zenbunIcon.setBackgroundResource(R.drawable.download_zenbun_complete_icon);
		} else {
			MainActivity.zenbunIcon.setBackgroundResource(R.drawable.download_zenbun_icon);
		}
		
		// The update icon shows an update only when the size is positive and tool data is
		// installed, so a positive size without tool data still shows the no-update icon.
		double updateSize = MainActivity.getUpdateSize(context);
		
		if (updateSize > 0 && toolDataComplete) {
			MainActivity.updateIcon.setBackgroundResource(R.drawable.updata_data_icon);
		}
		else {
			MainActivity.updateIcon.setBackgroundResource(R.drawable.updata_data_nonupdate_icon);
		}
		
		// Each selected item first gets its _select icon variant, written after the plain icon
		// above so the selected look is the one that stays.
		if (MainActivity.selectedItem == 1) {	//	ツール利用開始データを選択
			
			if (toolDataComplete) {
				MainActivity.toolDataIcon.setBackgroundResource(R.drawable.download_data_complete_icon_select);
			} else {
				MainActivity.toolDataIcon.setBackgroundResource(R.drawable.download_data_icon_select);
			}
			
			
			String dispMessage = "";
			String titleMessage = "";
			// Both messages leave the button's enabled state as the earlier steps set it; this
			// branch changes only text.
			if (MainActivity.isToolDataInstalled() == false){
				dispMessage += "・ツール利用開始データをインストールすることにより、LogoVista電子辞典 for AndroidでLVユーザーデータエクスポートツールの使用が可能になります。" +
								"\n・LVユーザーデータエクスポートツールのツール利用開始データがインストールされていません。" +
								"\n・ツール利用開始データは" + (MainActivity.externalStoragePath != null ? "SDカード(外部ストレージ)" : "SDカード(内部ストレージ)") + "にインストールされます。" +
								(MainActivity.externalStoragePath != null ? "" : "SDカードを内蔵している端末の場合、内蔵しているSDカード(内部ストレージ)にインストールされることがあります。") +
								"\n\n" +
								"インストール時必要容量" +
								"\n140KB(" + (MainActivity.externalStoragePath != null ? "SDカード(外部ストレージ)" : "SDカード(内部ストレージ)") + ")" +
								"\nインストール後必要容量" +
								"\n80KB(" + (MainActivity.externalStoragePath != null ? "SDカード(外部ストレージ)" : "SDカード(内部ストレージ)") + ")";
				titleMessage = "ツール利用開始データ:未インストール";
			}
			else {
				dispMessage += "・ツール利用開始データをインストールすることにより、LogoVista電子辞典 for AndroidでLVユーザーデータエクスポートツールの使用が可能になります。" +
								"\n・LVユーザーデータエクスポートツールのツール利用開始データがインストールされています。ツール利用開始データをダウンロードする必要はありませんが、データ破損時などに再ダウンロードも可能です。" +
								"\n・辞典ブラウザがデータを認識しない場合、データの再ダウンロードを行うか、メニューより辞典起動を選択してください。";
				titleMessage = "ツール利用開始データ:インストール済み";
			}
			MainActivity.infoText.setText(dispMessage);
			MainActivity.titleText.setText(titleMessage);
			MainActivity.downloadButton.setText("ツール利用開始データのダウンロード");
		}
		else if (MainActivity.selectedItem == 2) {	//	全文検索用データを選択
			
			if (zenbunDataComplete) {
				MainActivity.zenbunIcon.setBackgroundResource(R.drawable.download_zenbun_complete_icon_select);
			} else {
				MainActivity.zenbunIcon.setBackgroundResource(R.drawable.download_zenbun_icon_select);
			}
			
			DictionaryDbHelper dbHelper01 = new DictionaryDbHelper(context);
			String dispMessage = "";
			String titleMessage = "";
			if (dbHelper01.verifyData() == false) {
				// Negative storage space is tested before negative main memory, so when both are
				// negative only the storage message appears.
				if(MainActivity.sdFreeKb < 0L) {
					dispMessage += "・" + (MainActivity.externalStoragePath != null ? "SDカード(外部ストレージ)" : "SDカード(内部ストレージ)") + "に空き容量が足りないため、全文検索用データのインストールができません。\n";
					titleMessage = "全文データ:インストール不能";
					// Disabling here overrides the enable made at the start of the method, even
					// when no tool check ran.
					MainActivity.downloadButton.setEnabled(false);
				} else if(MainActivity.mainFreeMb < 0L) {
					dispMessage += "・本体メモリに空き容量が足りないため、全文検索用データのインストールができません。\n";
					titleMessage = "全文データ:インストール不能";
					MainActivity.downloadButton.setEnabled(false);
				} else {
					dispMessage += "・全文検索用データのインストールが可能です。全文検索用データをインストールされますと部分一致検索、全文検索をすることができます。\n・全文検索用の"
							+ "データはメインメモリに保存されます。メモリの容量を圧迫する場合はアプリケーションの管理より、本アプリのデータ消去"
							+ "を行うことで全文検索用のデータを削除できます。\n";
					titleMessage = "全文データ:未インストール";
					// The button is only re-enabled when the network and the storage can be used and
					// at least one data part is non-null. Otherwise it keeps whatever state the
					// earlier steps left.
					if (errorType != 3 && errorType != 4 && (MainActivity.zenbunDataPart1 != null || MainActivity.zenbunDataPart2 != null || MainActivity.zenbunDataPart3 != null)) {
						MainActivity.downloadButton.setEnabled(true);
					}
				}
				// The required-space note is added after the message in each of the three
				// not-installed cases.
				dispMessage += "\nインストール時必要容量\n" +
								"0MB" + "(" + (MainActivity.externalStoragePath != null ? "SDカード(外部ストレージ)" : "SDカード(内部ストレージ)") + ")" +
								"\nインストール後必要容量\n" +
								"0MB(メインメモリ)";
			}
			else {
				// For installed data the same space order applies: storage first, then main
				// memory, each blocking a reinstall.
				if(MainActivity.sdFreeKb < 0L) {
					dispMessage += "・全文検索用データがインストールされています。\n" +
									"・しかし、" + (MainActivity.externalStoragePath != null ? "SDカード(外部ストレージ)" : "SDカード(内部ストレージ)") + "に空き容量が足りないため、全文検索用データの再インストールはできません。\n";
					titleMessage = "全文データ:インストール不能";
					MainActivity.downloadButton.setEnabled(false);
				} else if(MainActivity.mainFreeMb < 0L) {
					dispMessage += "・全文検索用データがインストールされています。\n" +
									"・しかし、本体メモリに空き容量が足りないため、全文検索用データの再インストールはできません。\n";
					titleMessage = "全文データ:インストール不能";
					MainActivity.downloadButton.setEnabled(false);
				} else {
					dispMessage += "・全文検索用データがインストールされています。\n" +
									"・全文検索用データをダウンロードする必要はありませんが、データ破損時などに再ダウンロードも可能です。\n";
					titleMessage = "全文データ:インストール済み";
					// Same rule as the not-installed case: the button can be re-enabled only with
					// usable network and storage and at least one data part present.
					if (errorType != 3 && errorType != 4 && (MainActivity.zenbunDataPart1 != null || MainActivity.zenbunDataPart2 != null || MainActivity.zenbunDataPart3 != null)) {
						MainActivity.downloadButton.setEnabled(true);
					}
				}
			}
			MainActivity.infoText.setText(dispMessage);
			MainActivity.titleText.setText(titleMessage);
			MainActivity.downloadButton.setText("全文検索用データのダウンロード");
		}
		else if (MainActivity.selectedItem == 3) {	//	データの更新を選択
			
			// Same condition as the plain update icon, so the selected icon always matches it.
			if (updateSize > 0 && toolDataComplete) {
				MainActivity.updateIcon.setBackgroundResource(R.drawable.updata_data_icon_select);
			}
			else {
				MainActivity.updateIcon.setBackgroundResource(R.drawable.updata_data_nonupdate_icon_select);
			}
			
			MainActivity.titleText.setText("ツール利用開始データの更新について");
			
			boolean toolInstalled = MainActivity.isToolDataInstalled();

			String dispMessage = "";
			String titleMessage = "";
			// The message uses the same two conditions as the update icon: a positive update size
			// and installed tool data.
			if (MainActivity.getUpdateSize(context) > 0 && toolInstalled){
				dispMessage += "・辞典のデータに不備があった場合や、機能向上のためにツール利用開始データの更新が必要な場合があります。その場合、下部のボタンを押してツール利用開始データの更新を行ってください。" +
								"\n・ツール利用開始データが何らかの理由で破損したり、誤って削除してしまった場合は更新ではなくツール利用開始データのダウンロードを行ってください。" + 
								"\n・ツール利用開始データの更新が可能です。下部ボタンを押してツール利用開始データの更新を行ってください。";
				titleMessage = "ツール利用開始データ更新:必要";
			}
			else {
				dispMessage += "・辞典のデータに不備があった場合や、機能向上のためにツール利用開始データの更新が必要な場合があります。その場合、下部のボタンを押してツール利用開始データの更新を行ってください。" +
								"\n・ツール利用開始データが何らかの理由で破損したり、誤って削除してしまった場合は更新ではなくツール利用開始データのダウンロードを行ってください。" +
								"\n・ツール利用開始データの更新は必要ありません。";
				titleMessage = "ツール利用開始データ更新:不要";
			}
			
			MainActivity.infoText.setText(dispMessage);
			MainActivity.titleText.setText(titleMessage);
			// Only the label changes for the update item, so whether the button can be pressed
			// depends entirely on the status step above.
			MainActivity.downloadButton.setText("ツール利用開始データの更新");
		}
	}
}
