package server;

/**
 * The settlement, payment records and lists, the pay-way amounts and payments paths of the stand-in back end (part of the stand-in for the app's server).
 */
final class PayApi {

    private PayApi() {
    }

    static void register(BackendServer server) {
    }
}
