/*
 * Performs a blocking HTTP GET and returns the body, or a fixed error message on any failure, so
 * the result is never null. Each byte read becomes one char, so multibyte text is not decoded. The
 * finally block closes the stream and connection whether or not the read succeeded.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher
{

	public HttpFetcher()
	{
	}
	public static String httpGet(String url)
	{
		HttpConnection httpCon = null;
		InputStream is = null;
		StringBuffer content = new StringBuffer();
		String result;
		int C = -1;
		System.out.println("url=" + url);
		try
		{
			httpCon = (HttpConnection) Connector.open(url);
			httpCon.setRequestMethod(HttpConnection.GET);
			is = httpCon.openInputStream();
			for (; (C = is.read()) != -1;)
			{
				content.append((char) C);
			}

			System.out.println("result=" + content.toString());
			result = content.toString();
		}
		catch (Exception excp)
		{
			result = "Server Not Response, or Network is not avaiable.\n";
			System.out.println("Exception at sendGet, exception="
					+ excp.toString());
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				if (httpCon != null)
					httpCon.close();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}

}
