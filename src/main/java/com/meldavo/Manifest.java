package com.meldavo;

public final class Manifest {
	
    /**
     * Custom permission names for this package, kept as constants for use in code.
     */
    public static final class permission {
		/**
		 * Permission to register with GCM.
		 */
		public static final String C2D_MESSAGE = "com.meldavo.permission.C2D_MESSAGE";
		
		/**
		 * Permission for receiving Google Maps data.
		 */
		public static final String MAPS_RECEIVE = "com.meldavo.permission.MAPS_RECEIVE";
	}
}
