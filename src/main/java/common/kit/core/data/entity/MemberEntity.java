package common.kit.core.data.entity;

/**
 * The member's own profile as the profile screen edits it and sends it for saving.
 */
public class MemberEntity {
    public int memberId = 0;
    public String nickname = "";
    public String avatar = "";
    public String birthday = "";
    /** 0 male, 1 female. */
    public int gender = 0;
    public String signature = "";
    public String email = "";
    public String address = "";
    public String area = "";
}
