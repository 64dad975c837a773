/*
 * Installs the stand-in extension pack (stubs/pack, which the build packages with aapt into
 * target/pack.apk) as Android's package manager would, so that createPackageContext reads its
 * resources and assets.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;

public class ExtensionPack {
	public static final String PACKAGE_NAME = "com.BraleVik.PhotoCollage.pack1";

	public static void install(Context context) {
		// Only the name and the APK paths are set, unlike Android, which reads the package info
		// from the APK's manifest.
		PackageInfo pi = new PackageInfo();
		pi.packageName = PACKAGE_NAME;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = PACKAGE_NAME;
		pi.applicationInfo.sourceDir = new File("target/pack.apk").getAbsolutePath();
		pi.applicationInfo.publicSourceDir = pi.applicationInfo.sourceDir;
		shadowOf(context.getPackageManager()).installPackage(pi);
	}
}
