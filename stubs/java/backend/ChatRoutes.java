package backend;

/** Backend stand-in: routes of area C. */
final class ChatRoutes {

    static void register(Backend b) {
    }
}
