/*
 * Body sent by CircleService.join, holding one flag set at construction.
 */
package ralnelin.de.bririvel.wrapper.modules.circle.domain;

public class CircleInvAcceptRequest {

    public CircleInvAcceptRequest(boolean join) {
        this.join = join;
    }

    boolean join;

}
