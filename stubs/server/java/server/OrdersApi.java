package server;

/**
 * The daily requests, goods receipts (deliveries) and their confirmation, received goods, receiving info, restaurant stock paths of the stand-in back end (part of the stand-in for the app's server).
 */
final class OrdersApi {

    private OrdersApi() {
    }

    static void register(BackendServer server) {
    }
}
