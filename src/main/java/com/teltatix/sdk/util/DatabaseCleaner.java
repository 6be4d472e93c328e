/*
 * Deletes the app database when the size reported by DatabaseHelper passes a fixed limit, logging
 * the size before the check and the removal after it.
 */
package com.teltatix.sdk.util;

import android.content.Context;

import com.teltatix.sdk.storage.DatabaseHelper;

public class DatabaseCleaner {
	public static void cleanOversizedDatabase(Context context){
		DatabaseHelper dbh = new DatabaseHelper(context);		
		long dbSize = dbh.getDatabaseSize();
		Logger.traceClass(DatabaseCleaner.class, "Database Size: " + dbSize);
		if(isOversized(dbSize)){			
			context.deleteDatabase("koala.db");
			Logger.traceClass(DatabaseCleaner.class, "Database removed");
			Logger.warn(context, "Removing database (maximal size is exceeded)");
		}
	}
	
	protected static boolean isOversized(long dbSize){
		// The comparison is strict, so a size of exactly 12582912 keeps the database.
		return dbSize > 12582912L;
	}
	
}
