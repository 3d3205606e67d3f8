package app.ads;

/**
 * Names used in the story ad server's HTTP exchange.
 */
class AdRequestParams {

    enum AdHeader {
        /**
         * The response header that carries the server's error code ("House Ad" means no ad).
         */
        ERROR_CODE("X-IA-Error");

        final String headerName;

        AdHeader(String headerName) {
            this.headerName = headerName;
        }
    }
}
