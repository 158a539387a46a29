package com.bririvel.gigatag.dao;

/**
 * One row of the member list of a shared tag: the circle owner, a member or a pending invitee.
 */
public class SharedTagData {

    public enum STATUS {
        OWNER, MEMBER, PENDING
    }

    private String memberName;
    /**
     * The user oid, or the e-mail address of a pending invitee.
     */
    private String memberId;
    private STATUS status;

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public STATUS getStatus() {
        return status;
    }

    public void setStatus(STATUS status) {
        this.status = status;
    }
}
