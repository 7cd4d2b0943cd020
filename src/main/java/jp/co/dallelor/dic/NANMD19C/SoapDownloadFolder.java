/*
 * Looks up a product's download folder with a SOAP 1.2 call. getDownloadFolder builds the
 * envelope, postSoapRequest posts it and returns the body for HTTP 200, and extractXmlResult pulls
 * out the text of the named result element. Each method catches its own exceptions and returns an
 * empty string on failure, so callers get "" rather than an exception.
 */
package jp.co.dallelor.dic.NANMD19C;

import java.io.StringReader;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class SoapDownloadFolder {
	public static String getDownloadFolder(String jid) {
		String result = "";
		try {
			StringBuilder soapTextBuilder = new StringBuilder();
			soapTextBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
			soapTextBuilder.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\r\n");
			soapTextBuilder.append("<soap12:Body>\r\n");
			soapTextBuilder.append("<GetDownloadFolder xmlns=\"http://www.dictvendor.example/LVEADL\">\r\n");
			soapTextBuilder.append("<productCode>");
			// The product code is URL-encoded before it goes into the XML, which matches the URL
			// decoding applied to the result.
			soapTextBuilder.append(URLEncoder.encode(jid, "UTF-8"));
			soapTextBuilder.append("</productCode>\r\n");
			soapTextBuilder.append("</GetDownloadFolder>\r\n");
			soapTextBuilder.append("</soap12:Body>\r\n");
			soapTextBuilder.append("</soap12:Envelope>\r\n");

			String soapText = soapTextBuilder.toString();

			String xmltext = postSoapRequest(
					"http://www.dictvendor.example/LVADL/AndroidDLService.asmx",
					soapText);
			// A missing result element or a failed request leaves this empty.
			result = extractXmlResult(xmltext, "GetDownloadFolderResult");
			// 取得できなかった場合は空のまま返す
			if (result.length() > 0) {
				// A non-empty folder gets the suffix appended, for example "abc" becomes
				// "abc_UDExp", while an empty result stays "".
				result = result+"_UDExp";
			}

		} catch (Exception e) {
		}
		return result;
	}

	private static String postSoapRequest(String url, String soaptext) {
		String result = "";
		try {
			// リクエストを送信
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(new URI(url));
			StringEntity se = new StringEntity(soaptext);
			// The body is sent with a fixed length rather than chunked, and with the SOAP 1.2
			// content type.
			se.setChunked(false);
			se.setContentType("application/soap+xml; charset=utf-8");
			httpPost.setEntity(se);
			// Only a 200 response body is returned; any other status throws, and the catch below
			// turns that into "".
			HttpResponse response = httpClient.execute(httpPost);
			// HTTP 200の場合
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			} else {
				// HTTP通信エラー
				throw new Exception("");
			}
		} catch (Exception e) {
		}
		return result;

	}

	private static String extractXmlResult(String xmltext, String rootname) {
		String result = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespace awareness, getName returns the local name, so a result element in the
			// default namespace still matches rootname.
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xmltext));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// The first matching start tag wins, and nextText reads its text content,
					// which is URL-decoded before it is returned.
					if (parser.getName().equals(rootname)) {
						// 結果をすべて読み込む
						result = URLDecoder.decode(parser.nextText(), "UTF-8");
						return result;
					}
				}
				// The loop advances past every event except the matching tag and ends at
				// END_DOCUMENT with result still "".
				eventType = parser.next();
			}

		} catch (Exception e) {
		}
		return result;

	}

}
