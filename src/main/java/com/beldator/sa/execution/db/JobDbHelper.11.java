package com.beldator.sa.execution.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.beldator.sa.execution.R;
import com.beldator.sa.execution.log.QMLog;
import com.beldator.sa.execution.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Open helper for the job database that also holds upgrade steps and the parsers for the master
 * data files fetched from the configured server.
 */
public class JobDbHelper extends SQLiteOpenHelper {

	/**
	 * Used for storage paths, preferences and resources, so it must be set before any helper below
	 * runs.
	 */
	private Context mContext;

	// Moves the media folders from the old location into the new one and updates the stored photo paths.
	private void migrateMediaFolder( SQLiteDatabase db ) {
		String oldLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/QuickMove/";
		File old = new File( oldLocation );
		File newl = new File( Utils.getFilename( mContext ) );
		if ( !newl.exists() ) {
			newl.mkdirs();
		}

		for ( File file : old.listFiles() ) {
			// Skips the target folder by name, which keeps it from being moved into itself when it
			// sits inside the old location, and leaves the "Survey" folder where it is.
			if ( !file.getName().equals( newl.getName() ) && !file.getName().equals( "Survey" ) ) {
				// Each moved folder keeps its name under the new location.
				File to = new File( newl.getPath() + "/" + file.getName() + "/" );
				if ( !old.exists() ) {
					old.mkdir();
				}
				file.renameTo( to );
			}
		}

		// Example: /sdcard/QuickMove/Job1/a.jpg becomes
		// /sdcard/QuickMove/MoveInventory/Job1/a.jpg. The LIKE also matches paths already
		// rewritten, so this step must run only once per database.
		db.execSQL( "UPDATE photo SET photo_abs_name = replace( photo_abs_name, '/QuickMove/', '/QuickMove/MoveInventory/' ) WHERE photo_abs_name LIKE '%/QuickMove/%';" );
		db.execSQL( "UPDATE photo SET photo_thumbnail = replace( photo_thumbnail, '/QuickMove/', '/QuickMove/MoveInventory/' ) WHERE photo_thumbnail LIKE '%/QuickMove/%';" );
	}

	// Stores the default gross volume ratio and applies it to all jobs.
	private void setGrossPercentage( SQLiteDatabase db ) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences( "com.beldator.sa.execution.SharedPref",
		                                                                     Context.MODE_PRIVATE );

		float grossVolumnRatio = 25;  //default value 25.
		// Readers of the default gross volume ratio must use this preferences file and this key.
		sharedPreferences.edit().putFloat( "com.beldator.sa.survey.DefaultGrossVolumeRatio", grossVolumnRatio ).apply();

		ContentValues cv = new ContentValues();
		cv.put( "job_gross_percentage", grossVolumnRatio );
		// A null where clause writes the value into every job row, replacing any earlier
		// percentage.
		db.update( "job", cv, null, null );
	}

	/**
	 * Returns null on any I/O failure. On success the caller owns the stream and must close it.
	 */
	public static InputStream getInputStream( URL url ) {
		try {
			return url.openConnection().getInputStream();
		} catch ( IOException e ) {
			return null;
		}
	}

	/**
	 * Every line, the last included, ends with '\n', so "a\r\nb" becomes "a\nb\n" and an empty
	 * stream gives "". On a read error the text read so far is returned. The stream is always
	 * closed, and bytes are decoded with the platform default charset.
	 */
	public static String convertStreamToString( InputStream is ) {
		BufferedReader reader = new BufferedReader( new InputStreamReader( is ) );
		StringBuilder sb = new StringBuilder();

		String line;
		try {
			while ( ( line = reader.readLine() ) != null ) {
				sb.append( line ).append( '\n' );
			}
		} catch ( IOException e ) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch ( IOException e ) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Returns a parser over the rooms file for the device language, for example url +
	 * "/fr_rooms.xml" for French. Any failure, including a URL that could not be built, is logged
	 * and gives null, so callers must check the result.
	 */
	private XmlPullParser getXmlParserForRoom() {
		String url = mContext.getString( R.string.master_data_config_server_url );
		// Three-letter codes, for example "fra" for French, choose the file. Any other language
		// falls back to the file without a prefix.
		String language = Locale.getDefault().getISO3Language();
		URL u = null;
		switch ( language ) {
			// The file prefixes are not the ISO codes (for example "ge" for "deu"), so keep them
			// as listed, since each is part of the requested file name.
			case "rus":
				try {
					u = new URL( url + "/rs_rooms.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "RoomType", e.toString() );
				}
				break;

			case "fra":
				try {
					u = new URL( url + "/fr_rooms.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "RoomType", e.toString() );
				}
				break;

			case "deu":
				try {
					u = new URL( url + "/ge_rooms.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "RoomType", e.toString() );
				}
				break;

			case "ita":
				try {
					u = new URL( url + "/it_rooms.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "RoomType", e.toString() );
				}
				break;

			case "por":
				try {
					u = new URL( url + "/po_rooms.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "RoomType", e.toString() );
				}
				break;

			case "spa":
				try {
					u = new URL( url + "/sp_rooms.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "RoomType", e.toString() );
				}
				break;

			case "zho":
				try {
					u = new URL( url + "/ch_rooms.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "RoomType", e.toString() );
				}
				break;

			default:
				try {
					u = new URL( url + "/rooms.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "RoomType", e.toString() );
				}
				break;
		}
		XmlPullParser parser = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware( false );
			XmlPullParser newParser = factory.newPullParser();

			// The stream stays open inside the returned parser and is not closed here.
			InputStream in = u.openConnection().getInputStream();
			newParser.setInput( in, "UTF_8" );
			parser = newParser;
		} catch ( XmlPullParserException e ) {
			QMLog.d( "RoomTypeException", e.toString() );
		} catch ( Exception e ) {
			QMLog.d( "RoomTypeException", e.toString() );
		}
		return parser;
	}

	/**
	 * Same lookup as the rooms parser, for the items file, for example url + "/it_items.xml" for
	 * Italian. Returns null on any failure.
	 */
	private XmlPullParser getXmlParserForMasterItem() {
		String url = mContext.getString( R.string.master_data_config_server_url );
		String language = Locale.getDefault().getISO3Language();
		URL u = null;
		switch ( language ) {
			case "rus":
				try {
					u = new URL( url + "/rs_items.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "MasterItemException", e.toString() );
				}
				break;

			case "fra":
				try {
					u = new URL( url + "/fr_items.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "MasterItemException", e.toString() );
				}
				break;

			case "deu":
				try {
					u = new URL( url + "/ge_items.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "MasterItemException", e.toString() );
				}
				break;

			case "ita":
				try {
					u = new URL( url + "/it_items.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "MasterItemException", e.toString() );
				}
				break;

			case "por":
				try {
					u = new URL( url + "/po_items.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "MasterItemException", e.toString() );
				}
				break;

			case "spa":
				try {
					u = new URL( url + "/sp_items.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "MasterItemException", e.toString() );
				}
				break;

			case "zho":
				try {
					u = new URL( url + "/ch_items.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "MasterItemException", e.toString() );
				}
				break;

			default:
				try {
					u = new URL( url + "/items.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "MasterItemException", e.toString() );
				}
				break;
		}
		XmlPullParser parser = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware( false );
			XmlPullParser newParser = factory.newPullParser();

			InputStream in = u.openConnection().getInputStream();
			newParser.setInput( in, "UTF_8" );
			parser = newParser;
		} catch ( XmlPullParserException e ) {
			QMLog.d( "MasterItemException", e.toString() );
		} catch ( Exception e ) {
			QMLog.d( "MasterItemException", e.toString() );
		}
		return parser;
	}

	/**
	 * Same lookup as the rooms parser, for the checklists file, for example url +
	 * "/sp_checklists.xml" for Spanish. Returns null on any failure.
	 */
	private XmlPullParser getXmlParserForChecklist() {
		String url = mContext.getString( R.string.master_data_config_server_url );
		String language = Locale.getDefault().getISO3Language();
		URL u = null;
		switch ( language ) {
			case "rus":
				try {
					u = new URL( url + "/rs_checklists.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "fra":
				try {
					u = new URL( url + "/fr_checklists.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "deu":
				try {
					u = new URL( url + "/ge_checklists.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "ita":
				try {
					u = new URL( url + "/it_checklists.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "por":
				try {
					u = new URL( url + "/po_checklists.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "spa":
				try {
					u = new URL( url + "/sp_checklists.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "zho":
				try {
					u = new URL( url + "/ch_checklists.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			default:
				try {
					u = new URL( url + "/checklists.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;
		}
		XmlPullParser parser = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware( false );
			XmlPullParser newParser = factory.newPullParser();

			InputStream in = u.openConnection().getInputStream();
			newParser.setInput( in, "UTF_8" );
			parser = newParser;
		} catch ( XmlPullParserException e ) {
			QMLog.d( "CheckListException", e.toString() );
		} catch ( Exception e ) {
			QMLog.d( "CheckListException", e.toString() );
		}
		return parser;
	}

	/**
	 * Same lookup as the rooms parser, for the shipment type file, for example url +
	 * "/ch_shipment_type.xml" for Chinese. Returns null on any failure.
	 */
	public XmlPullParser getXmlParserForShipmentType() {
		String url = mContext.getString( R.string.master_data_config_server_url );
		String language = Locale.getDefault().getISO3Language();
		URL u = null;
		switch ( language ) {
			case "rus":
				try {
					u = new URL( url + "/rs_shipment_type.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "fra":
				try {
					u = new URL( url + "/fr_shipment_type.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "deu":
				try {
					u = new URL( url + "/ge_shipment_type.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "ita":
				try {
					u = new URL( url + "/it_shipment_type.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "por":
				try {
					u = new URL( url + "/po_shipment_type.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "spa":
				try {
					u = new URL( url + "/sp_shipment_type.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "zho":
				try {
					u = new URL( url + "/ch_shipment_type.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			default:
				try {
					u = new URL( url + "/shipment_type.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;
		}
		XmlPullParser parser = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware( false );
			XmlPullParser newParser = factory.newPullParser();

			InputStream in = u.openConnection().getInputStream();
			newParser.setInput( in, "UTF_8" );
			parser = newParser;
		} catch ( XmlPullParserException e ) {
			QMLog.d( "ShipmentTypeException", e.toString() );
		} catch ( Exception e ) {
			QMLog.d( "ShipmentTypeException", e.toString() );
		}
		return parser;
	}
}
