package com.lorsalin.freeonline12;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {
	static AlertDialog createAboutDialog(Context context){
		String dialogTitle = context.getString(R.string.about_dialog_title, 
				context.getString(R.string.app_name));

		// The same themed context is used for inflation and for the AlertDialog.Builder, so the
		// content and the dialog frame share the AboutDialog style.
		ContextThemeWrapper styledContext = new ContextThemeWrapper(context, R.style.AboutDialog);
		View contentView = View.inflate(styledContext, R.layout.about_dialog, null);
		TextView appVersionTextView = (TextView) contentView.findViewById(R.id.app_version);
		// The null checks let the layout omit any of these views without failing.
		if(appVersionTextView != null){
			// Html.fromHtml lets the format string carry markup. The version argument is an empty
			// string when the package lookup fails.
			appVersionTextView.setText(Html.fromHtml(context.getString(
					R.string.about_dialog_app_version, 
					getAppVersionName(context))));
		}
		TextView appDeveloperTextView = (TextView) contentView.findViewById(R.id.app_developer);
		if(appDeveloperTextView != null){
			// The name is wrapped in bold tags so that Html.fromHtml renders it bold inside the
			// developed-by string.
			String developerBoldText = "<b>"+ ("sampledev")+"</b>";
			appDeveloperTextView.setText(Html.fromHtml(context.getString(
					R.string.about_dialog_developed_by, 
					developerBoldText)));
			// This view is shown explicitly, unlike the views hidden further down.
			appDeveloperTextView.setVisibility(View.VISIBLE);
		}
		TextView appBuildTextView = (TextView) contentView.findViewById(R.id.build_version);
		if(appBuildTextView != null){
			// This text is set without Html.fromHtml, so any tags in the formatted string are not
			// rendered as markup.
			appBuildTextView.setText(context.getString(
					R.string.about_dialog_build_version, 
					"4.6.0/332"));
		}
		TextView copyrightTextView = (TextView) contentView.findViewById(R.id.copyright);
		if(copyrightTextView != null){
			copyrightTextView.setText(context.getString(
					R.string.about_dialog_copyright, 
					"2016"));
		}
		View aboutSeparator = contentView.findViewById(R.id.about_separator);
		if(aboutSeparator != null){
			aboutSeparator.setVisibility(View.VISIBLE);
		}
		View andromoContainer = contentView.findViewById(R.id.about_andromo);
		if(andromoContainer != null){
			andromoContainer.setVisibility(View.GONE);
		}
		View andromoLogo = contentView.findViewById(R.id.andromo_logo);
		if(andromoLogo != null){
			andromoLogo.setVisibility(View.GONE);
		}
		View andromoBanner = contentView.findViewById(R.id.andromo_banner);
		if(andromoBanner != null){
			andromoBanner.setVisibility(View.GONE);
		}
		TextView customTextView = (TextView) contentView.findViewById(R.id.custom_text);
		if(customTextView != null){
			customTextView.setVisibility(View.GONE);
		}
		Analytics.isEnabled();
		View analyticsNotice = contentView.findViewById(R.id.analytics_notice);
		if(analyticsNotice != null){
			analyticsNotice.setVisibility(View.GONE);
		}
		// A positive button with a null listener simply dismisses the dialog.
		return new AlertDialog.Builder(styledContext)
		.setTitle(dialogTitle)
		.setView(contentView)
		.setPositiveButton(android.R.string.ok, null)
		.setIcon(R.drawable.ic_launcher_icon)
		.create();
	}

	/**
	 * Returns the package's versionName. If NameNotFoundException is thrown it is swallowed and
	 * the initial empty string is returned.
	 */
	private static String getAppVersionName(Context context){
		String version = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 
					PackageManager.GET_META_DATA);
			version = packageInfo.versionName;
		} catch (NameNotFoundException e) {}
		return version;
	}
}
