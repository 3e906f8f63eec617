/*
 * Groups command event types; the nested request holds one public, mutable flag that is true for
 * start and false for stop.
 */
package br.net.ralredex.api.events;

public class CommandEvents {

    public CommandEvents() {
        super();
    }

    public static class RequestStartStop {

        public boolean start;

        public RequestStartStop(final boolean start) {
            super();
            this.start = start;
        }

    }

}
