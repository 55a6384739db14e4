package backend;

/** Backend stand-in: routes of area A. */
final class AuthRoutes {

    static void register(Backend b) {
    }
}
