package app.noaction;

/**
 * Holds the parameters for a service call
 *
 */

	class ServiceRequest2 {
        String method;
        String url;
        /**
         * json and url are the two values passed to RemoteCallTask.
         */
        String json;
        String[] params;
        Object[] args;
    }
