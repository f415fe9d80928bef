/*
 * Sets up crash reporting for the whole process: the ACRA annotation picks the report fields and
 * basic-auth credentials, and onCreate starts ACRA before any activity runs.
 */
package com.obrifen.atm;

import android.app.Application;

import com.obrifen.atm.common.CommonStuff;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
		formKey = "",
		formUri = "http://203.0.113.10/atmbeta/acra/errorReport.php",
		formUriBasicAuthLogin = CommonStuff.CRASH_REPORT_LOGIN,
		formUriBasicAuthPassword = CommonStuff.CRASH_REPORT_PASSWORD,
		customReportContent = { 
				ReportField.REPORT_ID, 
				ReportField.PACKAGE_NAME, 
				ReportField.ANDROID_VERSION, 
				ReportField.APP_VERSION_NAME,
				ReportField.PHONE_MODEL,
				ReportField.USER_CRASH_DATE,
				ReportField.STACK_TRACE, 
                ReportField.LOGCAT }
)
public class ApplicationHandler extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		// Must follow ACRA.init, which builds the runtime config; the URI set here replaces the
		// one in the annotation for every later report.
		ACRA.getConfig().setFormUri(CommonStuff.CRASH_REPORT_URL);
		
	}

}
