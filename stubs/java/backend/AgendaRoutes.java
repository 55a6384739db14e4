package backend;

/** Backend stand-in: routes of area B. */
final class AgendaRoutes {

    static void register(Backend b) {
    }
}
