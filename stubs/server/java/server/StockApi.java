package server;

/**
 * The exchanges, complaints and stock counts paths of the stand-in back end (part of the stand-in for the app's server).
 */
final class StockApi {

    private StockApi() {
    }

    static void register(BackendServer server) {
    }
}
