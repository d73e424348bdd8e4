package app.net.http.request;

public class HttpConstants {

	public enum HttpMethod {
		POST
	}
}
