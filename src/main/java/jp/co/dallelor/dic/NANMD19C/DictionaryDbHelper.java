/*
 * Copies dictionary data from a downloaded SQLite file into the app's own database, then checks
 * the result. The constructor opens the app database into the static db and creates the main table
 * and five work tables. buildDbPath, countRecords and importData must then run in that order:
 * countRecords opens sourceDb at the path buildDbPath stored and sets the totals that importData
 * reads. All state is static, so every instance shares one db, one source database and one
 * compiled insert statement. clearAll empties the tables and verifyData looks for expected last
 * rows.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;

public final class DictionaryDbHelper extends SQLiteOpenHelper {
	/**
	 * Shared by all instances; each constructor call closes the previous connection if it is still
	 * open, then replaces it.
	 */
	private static SQLiteDatabase db = null;
    /**
     * Table name used to build the main SQL; the constructor sets it to NANMD19C and importData
     * changes it to each work table name in turn.
     */
    private static String currentTable;
    private static SQLiteStatement insertStatement = null;
    private static String dbPath = null;
	/**
	 * Each pair is a work table name and its expected row count as a string; verifyData parses the
	 * count and looks for the row whose No equals it.
	 */
	public static final String[][] dataTables = {
		{"E_Data", "44155"},
		{"F_Data", "7892"},
		{"G_Data", "10353" },
		{"J_Data", "39163"},
		{"L_Data", "3432"}
	};

    private static SQLiteDatabase sourceDb = null;
    /**
     * Row count of the four source main tables plus all work tables, set by countRecords; while it
     * is zero, importData copies nothing.
     */
    private static int totalCount = 0;
    // NANMD19C_0〜3 のレコード数
    private static int mainTableCount = 0;
    
    //	コンストラクタ
	public DictionaryDbHelper(Context context) {
		super(context, "NANMD19C", null, 1);
		currentTable = "NANMD19C";
		if (db != null && db.isOpen()) {
            db.close();
		}
		try {
			// onCreate is empty, so the tables are created here with IF NOT EXISTS, which lets the
			// constructor run again without error.
			db = this.getWritableDatabase();
			Log.d("DlSQLHelper getDatabasePath", context.getDatabasePath("NANMD19C").toString());
			String sql = "CREATE TABLE IF NOT exists " + currentTable + " (" + 
				"No INTEGER NOT NULL, " +
				"Block INTEGER NOT NULL, " +
				"Offset INTEGER NOT NULL, " +
				"Title TEXT NOT NULL," +
				"Body TEXT NOT NULL, " +
				"PRIMARY KEY(No)" +
				"); ";
			db.execSQL(sql);

			// 作業用のデータテーブルを作成
			sql = "CREATE TABLE IF NOT exists E_Data (No INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Block INTEGER, Offset INTEGER, Midashi TEXT, Title TEXT)";
			db.execSQL(sql);
			sql = "CREATE TABLE IF NOT exists G_Data (No INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Block INTEGER, Offset INTEGER, Midashi TEXT, Title TEXT)";
			db.execSQL(sql);
			sql = "CREATE TABLE IF NOT exists F_Data (No INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Block INTEGER, Offset INTEGER, Midashi TEXT, Title TEXT)";
			db.execSQL(sql);
			sql = "CREATE TABLE IF NOT exists L_Data (No INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Block INTEGER, Offset INTEGER, Midashi TEXT, Title TEXT)";
			db.execSQL(sql);
			sql = "CREATE TABLE IF NOT exists J_Data (No INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Block INTEGER, Offset INTEGER, Midashi TEXT, Title TEXT)";
			db.execSQL(sql);

		} catch (Exception e) {
			if (db != null) {
				db.close();
			}
		}
	}

    public static String buildDbPath() {
        File databasePath = MainActivity.getStorageDir(true);
		// Stores the path for countRecords; it appends currentTable, so it names the main file
		// only while currentTable still holds NANMD19C.
		return (dbPath = databasePath.getAbsolutePath() + "/DicData/" + currentTable);
	}

	/**
	 * テーブルにデータを挿入
	 * 
	 * @param title タイトル
	 * @param body  本文
	 * @param block blockNo
	 * @param offset byte offset
	 * @param insertId insert id
	 * @return true:挿入成功 false:失敗
	 */
	private static boolean insertRow(String title, String body, int block, int offset, int insertId) {
		// Rows with a null text, or with both block and offset zero, are skipped and not counted;
		// the caller still advances j, so that insertId stays unused.
		if (title == null || body == null || (block == 0 && offset == 0) ) {
			return false;
		}

		try {
			// insertStatement must already be compiled by importData for the main table; the
			// parameters follow the column order No, Block, Offset, Title, Body.
			insertStatement.bindLong(1, insertId);
			insertStatement.bindLong(2, block);
			insertStatement.bindLong(3, offset);
			insertStatement.bindString(4, title);
			insertStatement.bindString(5, body);

			insertStatement.executeInsert();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
    
    public static boolean importData(DictInitTask task) {
		Cursor cursor = null;
		boolean result = false;
		int insertCount = 0;
        try
        {
            // transactionの終りに commit();
            db.beginTransaction();
            // All main rows are copied in one transaction; an early return on cancel skips
            // setTransactionSuccessful, so endTransaction in finally rolls back every row of this
            // phase.
            String sql = "INSERT INTO " + currentTable + " (No,Block,Offset,Title,Body) values (?,?,?,?,?);";
            insertStatement = db.compileStatement(sql);            
            if (totalCount > 0 && sourceDb != null) {
                for (int tableNo = 0; tableNo < 4; tableNo++) {
                    String query = "SELECT Title, Body, Block, Offset FROM " + currentTable + "_" + String.valueOf(tableNo) + " order by No ASC";
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = sourceDb.rawQuery(query, null);
                    cursor.moveToFirst();
                    int cnt = cursor.getCount();
                    
                    if (cnt > 0) {
                        for (int j = 0; j < cnt; j++) {
                            String title = cursor.getString(0);
                            String body = cursor.getString(1);
                            int block = cursor.getInt(2);
                            int offset = cursor.getInt(3);
                            // insert
                            int insertId = tableNo * 10000 + j;
                            // The id is tableNo * 10000 + j, so row 5 of source table 3 becomes No
                            // 30005; ids from different tables collide if a table holds 10000 rows
                            // or more.
                            boolean ok = DictionaryDbHelper.insertRow(title, body, block, offset, insertId);
                            if (ok) {
                            	insertCount++;
		                        task.reportProgress(insertCount);
		                        // Cancellation is read from MainActivity.dictInitTask, not from
		                        // the task argument that receives progress.
		                        if (MainActivity.dictInitTask.isCancelled()) {
		                        	cursor.close();
		                        	return false; // キャンセル時の確認
		                        }
                            }
                            
							try
							{
                            cursor.moveToNext();
							}
							catch (Exception e) {
								Log.e("moveToNext",e.toString());
							}							
                        }
                        
                        // 全件取り込んだら終了
                        if (tableNo * 10000 + cnt >= mainTableCount) {
                        	// The main copy ends once the ids reach mainTableCount, e.g. with
                        	// 39163 main rows, table 3 holding 9163 rows gives 3*10000+9163 =
                        	// 39163; result becomes true only here.
                        	task.reportProgress(mainTableCount);
                        	result = true;
                        	break;
                        }
                    }                    
                }
            }		            
            
            if (cursor != null) {
                cursor.close();
            }
            
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
        	db.endTransaction();
        }

		// NANMD19Cとは別にコピ〜データがあってそれも読み込もう
		if (totalCount > 0 && sourceDb != null) {
			// Second phase, one transaction per work table; result is not changed here, so the
			// return value reflects only the main phase.
			for (int i = 0; i < dataTables.length; i++) {
				try {
					db.beginTransaction();

					// Reassigning the shared currentTable means it still holds the last work table
					// name when importData returns.
					currentTable = dataTables[i][0];

					String query = "SELECT No, Block, Offset, Midashi, Title FROM " + currentTable;
					cursor = sourceDb.rawQuery(query, null);
					cursor.moveToFirst();
					int cnt = cursor.getCount();
					String sql = "INSERT INTO " + currentTable + " (No, Block, Offset, Midashi, Title) values (?,?,?,?,?);";
					insertStatement = db.compileStatement(sql); 
					for (int j = 0; j < cnt; j++) {
						// No is renumbered from 1 in source order, so the last row of a table with
						// N rows gets No N, which verifyData looks for.
						insertStatement.bindLong(1, j + 1);
						insertStatement.bindLong(2, cursor.getInt(1));
						insertStatement.bindLong(3, cursor.getInt(2));
						insertStatement.bindString(4, cursor.getString(3));
						insertStatement.bindString(5, cursor.getString(4));

						insertStatement.executeInsert();

						insertCount++;
						task.reportProgress(insertCount);
						// Returning here skips setTransactionSuccessful, so only the current work
						// table's rows are rolled back; tables finished earlier stay committed.
						if (MainActivity.dictInitTask.isCancelled()) {
							cursor.close();
							return false;
						}			
						cursor.moveToNext();
					}

					if (cursor != null) {
						cursor.close();
					}

					db.setTransactionSuccessful();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}

		return result;
	}
    
	/**
	 * １辞書のレコード数を取得 ローカルのDB作成用
	 * @return 合計レコード数
	 */
	public static int countRecords() {
		try {
			String query;
			totalCount = 0;

			if (sourceDb != null) {
				sourceDb.close();
			}
			// Reopens the source file at dbPath on every call, so buildDbPath must have run first;
			// a table missing from the file makes its COUNT query throw.
			sourceDb = SQLiteDatabase.openOrCreateDatabase(dbPath, null);

			for(int i = 0; i < 4; i++) {
				query = "SELECT COUNT(*) FROM " + currentTable + "_" + String.valueOf(i);

				Cursor cur = sourceDb.rawQuery(query, null);
				cur.moveToFirst();

				int cnt = cur.getCount();

				if(cnt > 0) {
					totalCount += cur.getInt(0);
				}

				cur.close();
			}
			// Holds only the four main source tables, which importData uses to decide when the
			// main copy is complete.
			mainTableCount = totalCount;

			for (int i = 0; i < dataTables.length; i++) {
				query = "SELECT COUNT(*) FROM " + dataTables[i][0];
				Cursor cur = sourceDb.rawQuery(query, null);
				cur.moveToFirst();

				int cnt = cur.getCount();

				if(cnt > 0) {
					totalCount += cur.getInt(0);
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Zeroing totalCount also makes a later importData copy nothing if it is called
			// anyway.
			totalCount = 0;
			// 読み込めない場合はデータを消去する前に中断する
			throw e;
		}

		return totalCount;
	}

    /**
     * テーブルの全レコードを削除
     */
    public static boolean clearAll() {
		boolean result = false;
		try {
			if (db != null) {
				// Uses currentTable, so it empties the main table only while that still holds
				// NANMD19C; the five work tables are named directly.
				String sql = "DELETE FROM " + currentTable;
				db.execSQL(sql);
				db.execSQL("DELETE FROM E_Data");
				db.execSQL("DELETE FROM F_Data");
				db.execSQL("DELETE FROM G_Data");
				db.execSQL("DELETE FROM J_Data");
				db.execSQL("DELETE FROM L_Data");
				Log.e("delete..", "del");
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
    
	/**
	 * Left empty because the constructor creates all tables itself.
	 */
	@Override
	public final void onCreate(SQLiteDatabase database) {
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	/**
	 * Passes the first check only when row No 39162 exists in NANMD19C, which is row 9162 of
	 * source table 3 under importData's numbering; each work table is then queried for the row
	 * whose No equals its listed count. Any exception returns check.
	 */
	public static boolean verifyData() {
		boolean result = true;
		if (db != null) {
			boolean check = false;
			try {
				String sql = "SELECT No FROM NANMD19C WHERE No == 39162";
				Cursor cursor = db.rawQuery(sql, null);
				cursor.moveToFirst();

				int cnt = cursor.getCount();
				int total = 0;

				if(cnt > 0) {
					total = cursor.getInt(0); // No
					if(total == 39162) {
						check = true;
					}
				}

				if (cursor != null) {
					cursor.close();
				}

				if(check) {
					int noCount = 39162;
					for(int i = 0; i < DictionaryDbHelper.dataTables.length; i++) {
						// For example, E_Data is checked for a row with No 44155.
						int count = Integer.valueOf(DictionaryDbHelper.dataTables[i][1]);
						String query = "SELECT No FROM " + DictionaryDbHelper.dataTables[i][0] + " WHERE No == " + count;

						cursor = db.rawQuery(query, null);
						cursor.moveToFirst();

						cnt = cursor.getCount();

						if(cnt > 0) {
							total += cursor.getInt(0); // No
							noCount += count;
						}

						if (cursor != null) {
							cursor.close();
						}
					}

					if(total == noCount) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = check;
			}
		} else {
			Log.e("DISQLHelper", "checkLocalDB *** NULL ***");
			result = false;
		}
		return result;
	}
}
