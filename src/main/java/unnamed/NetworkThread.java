package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;

import javax.microedition.io.Connector;

public final class NetworkThread extends Thread {

	private final String url;

	NetworkThread(String url) {
		super();
		this.url = url;
	}

	public void run() {
		try {
			String domain = null;
			if (ConnectionManager.serverUrl != null) {
				String tempUrl = "";
				if (ConnectionManager.serverUrl
						.startsWith("http://")) {
					tempUrl = ConnectionManager.serverUrl.substring(
							"http://".length(),
							ConnectionManager.serverUrl.length());
				} else {
					tempUrl = ConnectionManager.serverUrl;
				}

				// The first slash splits the host from the path, so host/a/b gives domain host and
				// path /a/b. A value with no slash gets path /.
				int index = tempUrl.indexOf("/");
				String path = null;
				if (index != -1) {
					path = tempUrl.substring(index, tempUrl.length());
					tempUrl = tempUrl.substring(0, index);
				} else {
					path = "/";
				}
				domain = tempUrl;

				ConnectionManager.serverUrl = "http://10.0.0.172:80" + path;
			}

			ConnectionManager.setHttpConnection((HttpConnection) Connector
					.open(ConnectionManager.serverUrl));

			// 经网关访问时指定目标主机
			ConnectionManager.getHttpConnection().setRequestProperty(
					"X-Online-Host", domain);

			ConnectionManager
					.setInputStream(new DataInputStream(ConnectionManager
							.getHttpConnection().openInputStream()));

			byte[] b = new byte[1024];

			int bytesRead = 0;
			int ch = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(bos);

			while ((ch = ConnectionManager.getInputStream().read(b)) != -1) {
				ds.write(b, 0, ch);
			}
			byte[] status = bos.toByteArray();

			if (status != null) {
				ConnectionManager.serverHost = new String(status,
						"UTF-8");
				DebugLog.getInstance().log(
						"message:" + ConnectionManager.serverHost);
			} else
				ConnectionManager.serverHost = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (ConnectionManager.getHttpConnection() != null)
					ConnectionManager.getHttpConnection().close();

				if (ConnectionManager.getInputStream() != null)
					ConnectionManager.getInputStream().close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

}
