package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

/**
 * Provide functions to query system information.
 */
public class SystemHelper {
    /**
     * Get a system property value.
     * 
     * @param ctx the application context
     * @param propertyKey the property key name
     * @return the property value
     */
    @SuppressWarnings("unchecked")
	public static String getSystemProperty(final Context ctx, final String propertyKey) {
        
        try {
            final ClassLoader cl = ctx.getClassLoader();
            final Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            final Method MethodSPGet = SystemProperties.getMethod("get", String.class);
            // get is static, so the receiver argument is ignored.
            final String result = (String)MethodSPGet.invoke(SystemProperties,new String(propertyKey));
            return result;
        }
        catch (final IllegalArgumentException x) {
            // A bad key, such as one the platform rejects for length, reaches the caller
            // unchanged.
            throw x; // propagate
        }
        catch (final Exception x) {
            // Every other reflection failure surfaces as NPE, carrying the original exception
            // as its cause.
            final NullPointerException npe = new NullPointerException(x.toString());
            npe.initCause(x);
            throw npe;
        }
    }
    
    /**
     * 本应用内是否可以调用特定包
     */
    public static boolean isPackageInstalled(final Context context, final String packagename) {
    	final PackageManager packageManager = context.getPackageManager();
    	try {
    		// Only the exception matters. A package installed without a recorded installer still
    		// counts as installed.
    		packageManager.getInstallerPackageName(packagename);
			return true;
		} catch (final IllegalArgumentException e) {
			return false;
		}
    }
    
}
