package com.lanrenor.server.licensing;

import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.server.controller.DirectoryStructure;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * This class provides management of information required by the Server GUI.
 */
public class ServerInfoManager
{
    private PluginManager pluginManager = null;
    private static ServerInfoManager theInstance = null;
    private LicenseInfo license = null;

    /**
     * Private constructor.
     */
    private ServerInfoManager()
    {
        init();
    }

    /**
     * Initialize this class.
     */
    private void init()
    {
        // Every getter reads these two fields, so both singletons must be in place before the
        // first getter runs.
        this.license = LicenseInfo.getInstance();

        this.pluginManager = PluginManager.getInstance();
    }

    /**
	 * Get the singleton instance of this class.
	 * 
	 * @return an instance of the system manager
	 */
	public static synchronized ServerInfoManager getInstance()
	{
		// Synchronized so that callers racing on first use still share exactly one instance.
		if (theInstance == null)
		{
			theInstance = new ServerInfoManager();
		}
		return theInstance;
	}

	/**
	 * Returns an array of Strings indicating the display names of the Voice Browsers supported by this Lanrenor Server;
	 * the names are provided in the order sorted by code name.
	 * 
	 * @return strings indicating the display names of the supported Voice Browsers; the names are provided in the order
	 *         sorted by code name
	 */
	public String[] getSupporedBrowserNames()
	{
		Map<?, ?> supporedPluginNameMap = this.pluginManager.getSupportedPluginNameMap();

		int size = supporedPluginNameMap.size();

		String[] browserNames = new String[size];
		// The array is exactly the size of the key set, so toArray fills it in place. A key that
		// is not a String throws ArrayStoreException.
		supporedPluginNameMap.keySet().toArray(browserNames);

		// The sort is by code name. Display names are then looked up in that order, so the
		// returned list need not be alphabetical.
		Arrays.sort(browserNames);

		String[] browserDisplayNames = new String[size];

		for (int i = 0; i < browserNames.length; i++)
		{
			String name = browserNames[i];
			// A null display name in the map is passed through as a null entry.
			browserDisplayNames[i] = (String) supporedPluginNameMap.get(name);
		}

		return browserDisplayNames;
	}

	/**
	 * Return an array of display names for diagnostic system property information.
	 * 
	 * @return an array of display names for diagnostic system property information.
	 */
	public String[] getSystemPropertyNames()
	{
		// This order must match getSystemPropertyValues: date and time first, then the twelve
		// properties in the order of its names array.
		String[] displayNames = { "System Date", "System Time", "Java Version", "Java Vendor", "Java Runtime Name",
				"Java VM Name", "System Encoding", "Operating System", "OS Version", "OS Architecture", "User Name",
				"User Country", "User Language", "User Timezone" };
		return displayNames;
	}

	/**
	 * Returns an array of values for diagnostic system property information, starting with the current system date
	 * and time.
	 * 
	 * @return an array of values for diagnostic system property information.
	 */
	public String[] getSystemPropertyValues()
	{
		String[] names =

		{ "java.version", "java.vendor", "java.runtime.name", "java.vm.name", "file.encoding", "os.name", "os.version",
				"os.arch", "user.name", "user.country", "user.language", "user.timezone" };

		Properties map = System.getProperties();

		String[] values = new String[names.length];

		for (int i = 0; i < names.length; i++)
		{
			// A property that is not set yields null, which is returned as is.
			values[i] = map.getProperty(names[i]);
		}

		// Two extra leading slots hold date and time, so 12 properties give 14 values, one per
		// display name.
		String[] result = new String[names.length + 2];

		Date date = new Date();
		// Locale.US keeps day and month names in English whatever the server's default locale.
		DateFormat formatter1 = new SimpleDateFormat("EEE, dd-MMM-yyyy zzz", Locale.US);
		DateFormat formatter2 = new SimpleDateFormat("HH:mm:ss", Locale.US);

		String systemDate = formatter1.format(date);
		String systemTime = formatter2.format(date);

		result[0] = systemDate;
		result[1] = systemTime;

		for (int i = 0; i < names.length; i++)
		{
			result[i + 2] = values[i];
		}

		return result;
	}

	/**
	 * Returns the names of the installed applications; an empty array is returned if there are no installed
	 * applications.
	 * 
	 * @return a sorted array of the installed applications; an empty array is returned if there are no installed
	 *         applications
	 */
	public String[] getInstalledApplicationNames()
	{
		String[] result = new String[0];

		String appPath = null;

		String lanrenorHome = DirectoryStructure.getInstance().getLanrenorHome();

		// This avoids a doubled separator when the home path already ends with one.
		if (lanrenorHome.endsWith(File.separator))
		{
			appPath = lanrenorHome + "applications" + File.separator;
		}
		else
		{
			appPath = lanrenorHome + File.separator + "applications" + File.separator;
		}

		File appDir = new File(appPath);
		// A missing, unreadable or non-directory folder leaves the empty array, so callers never
		// get null.
		if (appDir.exists() && appDir.canRead() && appDir.isDirectory())
		{
			List<String> appList = new ArrayList<String>();

			File apps[] = appDir.listFiles();
			for (int i = 0; i < apps.length; i++)
			{
				File app = apps[i];
				// Only subdirectories count as applications; plain files are skipped.
				if (app.isDirectory())
				{
					appList.add(app.getName());
				}
			}

			int size = appList.size();
			result = new String[size];

			for (int i = 0; i < size; i++)
			{
				result[i] = appList.get(i);
			}
		}

		Arrays.sort(result);

		return result;
	}

	/**
	 * Returns an array of names of the diagnostic information available on the Java runtime.
	 * 
	 * @return strings indicating the names of diagnostic information available on the Java runtime
	 */
	public String[] getJavaMemoryInfoNames()
	{
		String[] names =
		{ "Maximum Memory", "Total Memory", "Used Memory", "Free Memory", };

		return names;
	}

	/**
	 * Returns an array of values of the diagnostic information available on the Java runtime.
	 * 
	 * @return strings representing the values of diagnostic information available on the Java runtime
	 */
	public String[] getJavaMemoryInfoValues()
	{
		String[] names = this.getJavaMemoryInfoNames();

		long[] values = new long[names.length];

		String bytes = " bytes";

		values[0] = Runtime.getRuntime().maxMemory();
		values[1] = Runtime.getRuntime().totalMemory();
		// Used memory is total minus free, so it is filled in after both. For example, total
		// 512,000,000 and free 200,000,000 give 312,000,000 bytes.
		values[3] = Runtime.getRuntime().freeMemory();

		// compute values[2] from other info
		values[2] = values[1] - values[3];

		// This uses the default locale's grouping, e.g. "1,048,576 bytes" in a US locale.
		NumberFormat formatter = NumberFormat.getInstance();

		String[] result = new String[names.length];

		for (int i = 0; i < names.length; i++)
		{
			result[i] = formatter.format(values[i]) + bytes;
		}

		return result;
	}

	/**
	 * Returns an array of names of the product information available.
	 * 
	 * @return strings indicating the names of diagnostic information for the application product
	 */
	public String[] getProductInfoNames()
	{
		// should have same names as ProductInfoValues
		String[] names =
		{ "Product Name", "Product Version", "Licensed Ports", "License Expiration Date" };

		return names;
	}

	/**
	 * Returns an array of values of product information available.
	 * 
	 * @return strings representing the values of diagnostic information for the application product
	 */
	public String[] getProductInfoValues()
	{
		String[] names = this.getProductInfoNames();

		String[] values = new String[names.length];

		values[0] = "Cisco Unified CVP VXML Server";
		values[1] = "v12.6(2)";

		values[2] = Integer.toString(license.getNumberOfPorts());

		String expirationDate = license.getLicenseExpirationDate();
        expirationDate = "NA";

		values[3] = expirationDate;

		return values;
	}

	/**
	 * List utility method to put the information into form readable by the GUI.
	 * 
	 * @param names
	 *            the labels the data is associated with
	 * @param values
	 *            the info to be returned
	 * @return a List representing info to be returned by the the GUI
	 */
	public List<Map<String, String>> toList(String[] names, String[] values)
	{
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Values must be at least as long as names. Extra values are ignored; a shorter values
		// array throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < names.length; i++)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("Name", names[i]);
			map.put("Value", values[i]);
			list.add(map);
		}
		return list;
	}
}
