/*
 * Builds the app's shared OkHttp client and two Retrofit instances over it, one converting XML
 * with SimpleXML and one converting JSON with Gson, and points Picasso image downloads at the same
 * client. loadBaseUrl reads the stored API URL from preferences and calls initRetrofit only while
 * no Retrofit exists yet. initRetrofit assembles the interceptor chain, timeouts and cookie jar,
 * and replaces any earlier client and Picasso instance. setBaseUrl and setTimeoutSeconds change
 * only fields, so they take effect at the next initRetrofit.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnelio.common.registration.LoginActivityHO;
import com.evnelio.common.ui.activities.LoginActivity;
import com.evnelio.common.utils.CalendarDeserializer;
import com.evnelio.common.utils.TokenManager;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.core.AppSession;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.strategy.TreeStrategy;
import org.simpleframework.xml.transform.RegistryMatcher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class RetrofitNetworkClient implements NetworkClient {

	/**
	 * XML-converting Retrofit with an RxJava call adapter; it stays null until initRetrofit runs,
	 * and loadBaseUrl checks for that.
	 */
	protected Retrofit retrofit;
    /**
     * JSON-converting Retrofit on the same client, exposed through getGsonRetrofit.
     */
    protected Retrofit gsonRetrofit;
	protected OkHttpClient httpClient;
    /**
     * Holds the default URL until loadBaseUrl or initRetrofit overwrites it.
     */
    public String baseUrl = "https://api.monitoring.example/gateway/api/";
    /**
     * NONE still adds a logging interceptor that logs nothing; only null keeps logging out of the
     * chain.
     */
    protected HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.NONE;
    /**
     * Extra application interceptors, added after all the built-in ones each time a client is
     * built.
     */
    protected List<Interceptor> interceptors = new ArrayList<>();
	
    /**
     * Shared by all instances: 60 * 4 + 10 = 250 seconds, applied as 250000 ms to connect, read
     * and write.
     */
    protected static int timeoutSeconds = 60 * 4 + 10;
	/**
	 * Static so that a rebuild can shut down the previous instance before replacing it.
	 */
	protected static Picasso picasso;

	/**
	 * The preferences file depends on the package: the homeowner package reads LoginActivityHO's
	 * file, and any other package reads LoginActivity's.
	 */
	@Override
	public void loadBaseUrl() {
		String simpleClassName = LoginActivity.class.getName();
		if (AppSession.getInstance().getContext().getPackageName().equals("com.evnelio.homeowner")) {
			simpleClassName = LoginActivityHO.class.getName();
		}
		if (retrofit == null) {
			SharedPreferences sharedPref = AppSession.getInstance().getContext().getSharedPreferences(simpleClassName, Context.MODE_PRIVATE);
			baseUrl = sharedPref.getString(LoginActivity.apiUrlPrefKey, "https://api.monitoring.example/gateway/api/");
			if (!baseUrl.endsWith("/api/"))
				baseUrl = baseUrl + "/api/";
			String nullCheckBaseUrl = baseUrl;
			if (nullCheckBaseUrl == null)
                nullCheckBaseUrl = "https://api.monitoring.example/gateway/api/";
			initRetrofit(nullCheckBaseUrl);
		}
	}

	public static OkHttpClient.Builder createClientBuilder() {
		// platform default certificate and hostname verification apply
		return new OkHttpClient.Builder();
	}

    @Override
    public void initRetrofit(String baseUrl) {
        this.baseUrl = baseUrl;
        OkHttpClient.Builder builder = createClientBuilder();
        // AuthInterceptor is added here as an application interceptor and, outside the mapper app,
        // again as a network interceptor, so it runs once around the whole call and again for each
        // network request, including redirects.
        builder.addInterceptor(new AuthInterceptor());
        // Application interceptors run in the order they are added, so TimeoutInterceptor strips
        // the timeout pseudo headers before the version header is added and before any network
        // interceptor or the logger sees them.
        builder.addInterceptor(new TimeoutInterceptor());
        builder.addInterceptor(new ClientVersionInterceptor());
        builder.cookieJar(new SessionCookieJar());
        builder.retryOnConnectionFailure(true);
        builder.followRedirects(true);
        // The static timeoutSeconds becomes milliseconds here, and TimeoutInterceptor may override
        // it for a single call.
        builder.connectTimeout(timeoutSeconds * 1000, TimeUnit.MILLISECONDS);
        builder.readTimeout(timeoutSeconds * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(timeoutSeconds * 1000, TimeUnit.MILLISECONDS);
        builder.followSslRedirects(true);
        // Mapper builds replace the network AuthInterceptor with error-status handling and add a
        // token-refresh application interceptor.
        if (TokenManager.isMapperApp()) {
            builder.addNetworkInterceptor(new ErrorStatusInterceptor());
            builder.addInterceptor(new RefreshTokenInterceptor());
        } else {
            builder.addNetworkInterceptor(new AuthInterceptor());
        }
        if (logLevel != null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(logLevel);
            builder.addNetworkInterceptor(logging);
        }
        // Mock responses are wired in only if AppSession.isReady() is true when the client is
        // built; a later change needs another initRetrofit.
        if (AppSession.isReady()){
            builder.addInterceptor(new MockResponseInterceptor());
        }
        if (interceptors != null)
            for (Interceptor interceptor : interceptors)
                builder.addInterceptor(interceptor);
        httpClient = builder.build();
        // The previous Picasso instance is shut down before a new one is built on the fresh
        // client, so images load through the current interceptors and cookies.
        if (picasso != null)
        	picasso.shutdown();
        Picasso.Builder picassoBuilder = new Picasso.Builder(AppSession.getInstance().getContext());
        picassoBuilder.downloader(new OkHttp3Downloader(httpClient));
        picasso = picassoBuilder.build();

        // XML GregorianCalendar fields are read and written through CalendarTransform.
        RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(GregorianCalendar.class, new CalendarTransform());

        // The TreeStrategy uses sql-timestamp as its class label attribute and myLength as its
        // length attribute.
        Strategy strategy = new TreeStrategy("sql-timestamp", "myLength");
        Serializer serializer = new Persister(strategy, matcher);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        // Gson gives the adapter registered last for a type priority, so
        // GregorianCalendarDeserializer takes precedence over CalendarDeserializer for
        // GregorianCalendar.
        gsonBuilder.registerTypeAdapter(GregorianCalendar.class, new CalendarDeserializer());
        gsonBuilder.registerTypeAdapter(GregorianCalendar.class, new GregorianCalendarDeserializer());
        // Lenient mode lets Gson accept JSON that strict parsing rejects, such as unquoted names.
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();

        // Both Retrofit instances share httpClient, so interceptors, cookies and cancelAll apply
        // to calls from either one.
        retrofit = new Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(SimpleXmlConverterFactory.create(serializer))
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .client(httpClient)
        .build();

        gsonRetrofit = new Retrofit.Builder()
        .baseUrl(this.baseUrl)
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build();
    }

	/**
	 * Mirrors initRetrofit's interceptors and timeouts but starts from a plain builder, adds
	 * AuthInterceptor only as a network interceptor outside the mapper app, and returns the
	 * builder unbuilt so the caller can change it further.
	 */
	protected OkHttpClient.Builder newClientBuilder() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.addInterceptor(new TimeoutInterceptor());
		builder.addInterceptor(new ClientVersionInterceptor());
		builder.cookieJar(new SessionCookieJar());
		builder.retryOnConnectionFailure(true);
		builder.followRedirects(true);
		builder.connectTimeout(timeoutSeconds * 1000, TimeUnit.MILLISECONDS);
		builder.readTimeout(timeoutSeconds * 1000, TimeUnit.MILLISECONDS);
		builder.writeTimeout(timeoutSeconds * 1000, TimeUnit.MILLISECONDS);
		builder.followSslRedirects(true);
		if (TokenManager.isMapperApp()) {
            builder.addNetworkInterceptor(new ErrorStatusInterceptor());
            builder.addInterceptor(new RefreshTokenInterceptor());
        } else
            builder.addNetworkInterceptor(new AuthInterceptor());
        if (logLevel != null) {
			HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
			logging.setLevel(logLevel);
			builder.addNetworkInterceptor(logging);
		}
        if (AppSession.isReady()){
            builder.addInterceptor(new MockResponseInterceptor());
        }
        if (interceptors != null)
            for (Interceptor interceptor : interceptors)
                builder.addInterceptor(interceptor);
		return builder;
	}

	public Retrofit getGsonRetrofit() {
		return gsonRetrofit;
	}

	@Override
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Writes the static field shared by every instance, and only clients built afterwards use the
	 * new value.
	 */
	public void setTimeoutSeconds(final int timeoutSeconds) {
		RetrofitNetworkClient.timeoutSeconds = timeoutSeconds;
	}

	/**
	 * Does nothing before initRetrofit has built a client; after that, it cancels the queued and
	 * running calls of the current client.
	 */
	@Override
	public void cancelAll() {
        if (httpClient != null) {
            httpClient.dispatcher().cancelAll();
        }
    }
}
