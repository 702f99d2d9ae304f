package app.noaction;

/**
 * Holds the parameters for a service call
 *
 */

	class ServiceRequest2 {
        String method;
        String date;
        /**
         * siteNum and date are the two values passed to RemoteCallTask.
         */
        String siteNum;
        String[] params;
        Object[] args;
    }
