package ralnelin.de.bririvel.wrapper.entities;

/**
 * hashOid is not sent by the server; it is set locally to the oid the user was fetched with and
 * keys the database row. Equality and hash cover the three strings and Entity's fields.
 */
public class User extends Entity {

    String hashOid;
    String nickname;
    String language;

    public String getHashOid() {
        return hashOid;
    }

    public void setHashOid(String hashOid) {
        this.hashOid = hashOid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        User user = (User) o;

        if (hashOid != null ? !hashOid.equals(user.hashOid) : user.hashOid != null)
            return false;
        if (nickname != null ? !nickname.equals(user.nickname) : user.nickname != null)
            return false;
        return !(language != null ? !language.equals(user.language) : user.language != null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (hashOid != null ? hashOid.hashCode() : 0);
        result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        return result;
    }
}
