package com.pelranex.clan;

import javax.inject.Inject;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Host setting: android-all carries a few legacy org.apache.http classes (SSLSocketFactory among
 * them) that Robolectric's sandbox prefers to httpclient 4.5's, so DefaultHttpClient (uploads)
 * can't open an https connection. The sandbox leaves org.apache.http to the test class path,
 * where httpclient and httpcore come before android-all (pom.xml). Found by Robolectric through
 * META-INF/services.
 */
public class ApacheHttpConfigurer extends AndroidConfigurer {

	@Inject
	public ApacheHttpConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
		// one commons-logging for httpclient and commons-httpclient alike
		builder.doNotAcquirePackage("org.apache.commons.logging.");
	}
}
