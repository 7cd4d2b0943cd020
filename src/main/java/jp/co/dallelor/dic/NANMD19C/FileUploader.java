/*
 * Posts one local file as the multipart part UserFile to a fixed server address and treats any
 * status other than 200 as failure. Every failure, checked or not, leaves uploadFile through
 * sneakyThrow as the original exception, so callers must catch Exception; otherwise the method
 * returns true.
 */
package jp.co.dallelor.dic.NANMD19C;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * ファイルをサーバーへアップロードするclass
 */
public final class FileUploader {
	/**
	 * @param targetFilePath アップロードするファイルのパス
	 * @return 成功:true (失敗時は例外をそのまま投げる)
	 */
	public static Boolean uploadFile(String targetFilePath) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			URI targetURI = new URI("http://uploads.example/dic/Default.aspx");
			HttpPost httpPost = new HttpPost(targetURI);
			MultipartEntity multiPartEntity = new MultipartEntity();
			File targetFile = new File(targetFilePath);
			FileBody fileBody = new FileBody(targetFile);
			multiPartEntity.addPart("UserFile", fileBody);
			httpPost.setEntity(multiPartEntity);
			HttpResponse response = httpClient.execute(httpPost);
			// The body is consumed before the status check so the connection is released; the
			// finally block then shuts down the client created for this call.
			EntityUtils.consume(response.getEntity());
			// HTTP 200以外は失敗
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			throw FileUploader.<RuntimeException>sneakyThrow(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return true;
	}

	// 検査例外を宣言せずにそのまま投げる
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
