/*
 * Fetches weather for one latitude and longitude on its own thread in two HTTP steps. It first
 * reverse-geocodes the point to an area code, then queries weather for that code. startGetWeather
 * starts a thread whose run calls getCityCode. The raw weather reply goes to onGetWeatherSuccess.
 * A status other than 111 at either step, or a reply with no code, goes to onGetWeatherFailed.
 * Both callbacks run on that worker thread, and the listener must be set before starting or the
 * result is dropped.
 */
package com.alnora.gzhgspb.total.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherUtil implements Runnable
{
	private WeatherUtilInterface	weatherUtilInterface;
	private double					lat, lng;
	/**
	 * Static, so one looked-up key is shared by every instance once it is found.
	 */
	private static String			key;

	public WeatherUtil(double lat, double lng)
	{
		this.lat = lat;
		this.lng = lng;
	}

	public void setWeatherUtilInterface(WeatherUtilInterface weatherUtilInterface)
	{
		this.weatherUtilInterface = weatherUtilInterface;
	}

	public void startGetWeather()
	{
		Thread t = new Thread(this);
		t.start();
	}

	private void getCityCode()
	{
		ConnectServerObject connectServerObject = new ConnectServerObject();
		String geocodeUrl = getGeoCodeString();
		IOStatusObject st = connectServerObject.common(geocodeUrl, false, true);
		// 111 is treated as success. Any other status ends the run through error().
		if (st.getStatus() == 111)
		{
			String cityCode = getCityCodeFromJSON(st.getRaw());
			if (cityCode != null)
			{
				String weatherUrl = getWeatherQueryUrlString(cityCode);
				st = connectServerObject.common(weatherUrl, false, true);
				if (st.getStatus() == 111)
				{
					if (weatherUtilInterface != null)
					{
						weatherUtilInterface.onGetWeatherSuccess(st.getRaw());
					}
				}
				else
				{
					error();
				}
			}
			else
			{
				error();
			}
		}
		else
		{
			error();
		}
	}

	@Override
	public void run()
	{
		getCityCode();
	}

	private String getGeoCodeString()
	{
		String k = getKey();
		double lng = this.lng;
		double lat = this.lat;
		// The location is sent longitude first. For example, lat 39.9 and lng 116.4 give
		// "location=116.4,39.9".
		String url = "http://restapi.amap.com/v3/geocode/regeo?key=" + k + "&location=" + String.valueOf(lng) + "," + String.valueOf(lat) + "&radius=1000&extensions=all&batch=false&roadlevel=0";
		return url;
	}

	private String getWeatherQueryUrlString(String cityCode)
	{
		String key = getKey();
		String url = "http://restapi.amap.com/v3/weather/weatherInfo?city=" + cityCode + "&key=" + key;
		return url;
	}

	private String getKey()
	{
		// While the key is null, every call repeats the lookup in the manifest meta-data entry
		// "gaodewebkey". A NameNotFoundException leaves it null.
		if (key == null)
		{
			PackageManager packageManager = MyApp.getInstance().getPackageManager();
			String packageName = MyApp.getInstance().getPackageName();
			try
			{
				ApplicationInfo info = packageManager.getApplicationInfo(packageName,
						PackageManager.GET_META_DATA);
				key = info.metaData.getString("gaodewebkey");
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return key;
	}

	private String getCityCodeFromJSON(String json)
	{
		// Stays null if parsing fails or any of regeocode, addressComponent or adcode is missing,
		// which leads getCityCode to error().
		String re = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			jsonObject = jsonObject.getJSONObject("regeocode");
			jsonObject = jsonObject.getJSONObject("addressComponent");
			re = jsonObject.getString("adcode");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return re;
	}

	private void error()
	{
		if (weatherUtilInterface != null)
		{
			weatherUtilInterface.onGetWeatherFailed();
		}
	}

	public interface WeatherUtilInterface
	{
		void onGetWeatherSuccess(String weatherJson);

		void onGetWeatherFailed();
	}
}
