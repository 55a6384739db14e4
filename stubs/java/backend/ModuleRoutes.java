package backend;

/** Backend stand-in: routes of area E. */
final class ModuleRoutes {

    static void register(Backend b) {
    }
}
