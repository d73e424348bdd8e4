package backend;

/** Lets tests read the SMS code the backend stand-in "sent" to a phone (it only prints it). */
public final class SmsCodes {

    private SmsCodes() {
    }

    public static String last(Server server, String tel) {
        return server.db.smsCodes.get(tel);
    }
}
