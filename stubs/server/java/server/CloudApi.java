package server;

/**
 * The the cloud mall: trips, cart and order payment paths of the stand-in back end (part of the stand-in for the app's server).
 */
final class CloudApi {

    private CloudApi() {
    }

    static void register(BackendServer server) {
    }
}
