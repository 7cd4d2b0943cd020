/*
 * Serves a bundled dictionary through a content provider. query runs SQL passed in as the
 * selection against the database from DictionaryDbHelper. insert creates a directory or copies a
 * data file, chosen by keys in the ContentValues. openAssetFile copies an asset into app-private
 * storage. The helper is built in onCreate, which the platform calls before the other methods.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DlContentProvider extends ContentProvider 
{
	public static final Uri CONTENT_URI = Uri.parse("content://jp.co.dallelor.NANMD19C.NANMD19C/");
	DictionaryDbHelper dbHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
    {
        return 0;
    }

	@Override
    public String getType(Uri uri) 
    {
        // The same directory MIME type is returned for every uri.
        return "vnd.android.cursor.dir/jp.co.dallelor.NANMD19C.NANMD19C";
    }

	@Override
    public Uri insert(Uri uri, ContentValues values) 
	{
        Log.d("DIContentProvider", "*** insert ***");

        File file;

        // With createdirectory set, a directory is made. Otherwise, with createdatafile set,
        // originaldatafile is copied to that path after dictdirectorypath is ensured. With neither
        // key, null is returned.
        if( values.getAsString("createdirectory") != null){
            file = new File(values.getAsString("createdirectory"));
            // An existing directory counts as success, so the call can be repeated.
            if( file.exists() ){
                return uri;
            } else {
            	// パスを検索（内部、外部ですべて検索）
            	getContext().getExternalFilesDirs(null);
            	
                // mkdirs also creates missing parents. If it returns false, control falls through
                // to return null.
                if( file.mkdirs() ){
                    return uri;
                }
            }
        } else {
            if( values.getAsString("createdatafile") != null){
            	// The parent directory is created first so that the FileOutputStream below can
            	// open the target file.
            	file = new File(values.getAsString("dictdirectorypath"));
            	if(!file.exists()){
            		// 作成
            		file.mkdirs();
            	}
            	
                file = new File(values.getAsString("createdatafile"));
                // An existing data file is kept as it is and reported as success, so this path
                // never overwrites it.
                if( file.exists() ){
                    return uri;
                } else {
                    FileChannel srcChannel = null;
                    FileChannel dstChannel = null;
                    boolean isError = false;
                    try {
                        srcChannel = new FileInputStream(values.getAsString("originaldatafile")).getChannel();
                        dstChannel = new FileOutputStream(values.getAsString("createdatafile")).getChannel();
                        // Any exception marks the copy as failed, including a NullPointerException
                        // from a missing originaldatafile key.
                        srcChannel.transferTo(0, srcChannel.size(), dstChannel);                    
                    } catch (Exception e) {
                        isError = true;
                    } finally {
                        // Each close has its own try, so a failure closing the source still lets
                        // the destination be closed.
                        try {if( srcChannel != null){ srcChannel.close();}} catch (Exception e) {}
                        try {if( dstChannel != null){ dstChannel.close();}} catch (Exception e) {}
                    }
                    if( !isError ){
                        return uri;
                    }
                    // 途中までコピーしたファイルは残さない
                    file.delete();
                }
            }
        }
        // null tells the caller that nothing was created or copied.
        return null;
    }

    @Override
    public boolean onCreate() {
        Log.d("DIContentProvider", "onCreate");
        // query reads dbHelper, so it depends on this assignment having run.
        this.dbHelper = new DictionaryDbHelper(getContext());
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        Log.i("DIContentProvider", "open Asset file");
       
        try {       
            AssetManager assetManager = getContext().getResources().getAssets();
            // mode is used as the asset path. Slashes become underscores because openFileOutput
            // accepts only a plain file name, so dict/a.db is written as dict_a.db.
            String name=mode.replaceAll("/", "_");

            InputStream input = assetManager.open(mode);
            FileOutputStream output;
            try {
                // If the private file cannot be opened, the asset stream is closed before the
                // rethrow so that it is not left open.
                output = getContext().openFileOutput(name, Context.MODE_PRIVATE);
            } catch (IOException e) {
                input.close();
                throw e;
            }

            byte[] b = new byte[4096];
            int len = 0;
            try{
                // read returns -1 at end of stream, and each write uses the count actually read,
                // up to 4096 bytes.
                while (-1 != (len = input.read(b))) {
                    output.write(b, 0, len);
                }
            }catch(IOException e){
            	e.printStackTrace();            	
            	// 途中までのファイルは残さずにエラーとする
            	output.close();
            	input.close();
            	getContext().deleteFile(name);
            	throw e;
            }
            output.close();
            input.close();
            
        } catch (IOException e) {
        	e.printStackTrace();
            Log.e("DIContentProvider", "ERROR: " + e);
            // Every I/O failure reaches the caller as a FileNotFoundException, the only checked
            // exception this method declares.
            throw new FileNotFoundException(e.getMessage());
        }

        return null;
    }

	@Override
    public Cursor query(Uri uri, String[] projection, String selection, 
		String[] selectionArgs, String sortOrder) 
    {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        if( db != null ){
            try{
                // There are three cases. A selection alone runs as raw SQL. A selection with
                // sortOrder gets an optional LIMIT/OFFSET and may be rewritten. With no selection,
                // only the row count of NANMD19C is checked.
                if( selection != null ){
                    if( sortOrder == null ){
                        return db.rawQuery(selection, null);
                    } else {
                        String sqliteLimit = "";
                        if( selectionArgs != null){
                            Log.d("DlContentProvider", "slectionArgs");
                            // selectionArgs[0] is the limit and [1] the offset, so {"20","40"}
                            // gives " LIMIT 20 OFFSET 40". A non-numeric offset or a short array
                            // throws, and the outer catch then leads to a null return.
                            sqliteLimit = " LIMIT " + selectionArgs[0] + " OFFSET " + Integer.valueOf(selectionArgs[1]);
                        }

                        // Here sortOrder acts as a mode flag rather than an ORDER BY clause.
                        if( sortOrder.equals("PKL") || sortOrder.equals("PKC") ){
                        	try{
                            	// フレーズ検索例外処理
                                Pattern p = Pattern.compile("('%)(.+?)(%')");
                                // The lazy group takes the first quoted %-pattern, quotes
                                // included: in Title LIKE '%cat%' the match is '%cat%'.
                                Matcher m = p.matcher(selection);
                                // If nothing matches, group() throws, the empty catch swallows it,
                                // and the original selection runs unchanged.
                                m.find();
                                String matchString = m.group();

                                String escape = "";
                                // A backslash anywhere in the selection adds ESCAPE '\' so that
                                // backslash-escaped % or _ in the pattern match literally.
                                if( selection.indexOf("\\") != -1 ){
                                    escape = " ESCAPE '\\'";
                                }
                            	// The one pattern is searched in all five data tables. UNION ALL
                            	// keeps duplicate rows, and the limit appended later covers the
                            	// combined result.
                            	selection = "SELECT Title, Block, Offset, No FROM J_Data WHERE Title LIKE " + matchString + escape
                            		+ " UNION ALL SELECT Title, Block, Offset, No FROM E_Data WHERE Title LIKE " + matchString + escape
                            		+ " UNION ALL SELECT Title, Block, Offset, No FROM G_Data WHERE Title LIKE " + matchString + escape
                            		+ " UNION ALL SELECT Title, Block, Offset, No FROM F_Data WHERE Title LIKE " + matchString + escape
                            		+ " UNION ALL SELECT Title, Block, Offset, No FROM L_Data WHERE Title LIKE " + matchString + escape;
                        	} catch(Exception e) {
                        	}
                        }

                        return db.rawQuery(selection + sqliteLimit, null);
                    }
                }

                // COUNT(*) always yields one row. The caller receives this open cursor and must
                // close it.
                cursor = db.rawQuery("SELECT COUNT(*) FROM NANMD19C", null);
                cursor.moveToFirst();
                // 件数が一致しない場合は null を返す
                if( ( cursor.getCount() > 0 ) && ( cursor.getInt(0) != 39163 ) ) {
                    cursor.close();
                    return null;
                }
                return cursor;
            }catch(Exception e){
            	e.printStackTrace();
            }
        } else {
            Log.e("DIContentProvider", "DlContentProvider query *** NULL ***");
        }
        // null when the database is null or an exception came before the count query. If that
        // query ran and a later step threw, its cursor is returned instead.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values,
        String selection, String[] selectionArgs) 
    {
        // No rows are ever changed, and zero is reported.
        return 0;
    }
}
