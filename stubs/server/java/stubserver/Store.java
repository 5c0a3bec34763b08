// Stands in for the club network's web API, which can't be had here: the data of one server
// instance (clubs, members, classes, billing), loaded from seed.json and kept in memory, and the
// work each endpoint does on it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    private static final long MINUTE = 60_000L;
    /** Check-in opens this long before a class starts and closes when it ends. */
    private static final long CHECK_IN_BEFORE = 60 * MINUTE;

    /** Thrown for a request about something that doesn't exist; answered with HTTP 404. */
    static final class NotFound extends RuntimeException {
        NotFound(String message) { super(message); }
    }

    // ---- the data, in the form seed.json gives it ----

    static final class Hours {
        String name, sunday, monday, tuesday, wednesday, thursday, friday, saturday;

        String of(LocalDate day) {
            switch (day.getDayOfWeek()) {
                case SUNDAY: return sunday;
                case MONDAY: return monday;
                case TUESDAY: return tuesday;
                case WEDNESDAY: return wednesday;
                case THURSDAY: return thursday;
                case FRIDAY: return friday;
                default: return saturday;
            }
        }
    }

    static final class Club {
        int id;
        String name, address1, address2, city, state, zip, phone;
        double latitude, longitude;
        List<Hours> hours;
    }

    static final class Member {
        int appUserId, networkMemberId, homeClubId, rewardPoints;
        String userName, password, memberId, firstName, lastName, email, phone, memberType, appUserType,
            fullName, screenName, dob, about, rewardExpirationDate, profileFileName;
        Set<Integer> favoriteClubs;
        transient List<String> sessions = new ArrayList<>();
    }

    static final class Instructor {
        String name, pic;
    }

    static final class ClassEvent {
        int eventId, clubId, dayOffset, durationMinutes, capacity;
        Integer startsInMinutes, registrationOpensHours;
        String name, location, time, tagLine, bookingLink;
        List<Instructor> instructors;
        List<Integer> registered, waitlist;
        Set<Integer> checkedIn, favorites;
        transient long start;
        transient Map<Integer, Integer> scheduleIds = new HashMap<>();
    }

    static final class BillingRow {
        int id, appUserId, dayOffset;
        String description;
        double amount;
        transient LocalDate date;
    }

    static final class Seed {
        int networkId;
        List<Club> clubs;
        List<Member> members;
        List<ClassEvent> classes;
        List<BillingRow> billing;
    }

    private final int networkId;
    private final List<Club> clubs;
    private final List<Member> members;
    private final List<ClassEvent> classes;
    private final List<BillingRow> billing;
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextAppUserId;
    private int nextScheduleId = 1;

    private Store(Seed seed) {
        networkId = seed.networkId;
        clubs = seed.clubs;
        members = seed.members;
        classes = seed.classes;
        billing = seed.billing;
        LocalDate today = LocalDate.now();
        long now = System.currentTimeMillis();
        for (Club club : clubs) if (club.hours == null) club.hours = new ArrayList<>();
        for (Member m : members) {
            if (m.favoriteClubs == null) m.favoriteClubs = new LinkedHashSet<>();
            m.sessions = new ArrayList<>();
            nextAppUserId = Math.max(nextAppUserId, m.appUserId);
        }
        nextAppUserId++;
        for (ClassEvent c : classes) {
            // Classes are placed around the day the server starts: a day offset and a time, or
            // minutes from now.
            c.start = c.startsInMinutes != null
                ? (now / MINUTE + c.startsInMinutes) * MINUTE
                : LocalDateTime.of(today.plusDays(c.dayOffset), LocalTime.parse(c.time))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            if (c.registrationOpensHours == null) c.registrationOpensHours = 72;
            if (c.instructors == null) c.instructors = new ArrayList<>();
            if (c.registered == null) c.registered = new ArrayList<>();
            if (c.waitlist == null) c.waitlist = new ArrayList<>();
            if (c.checkedIn == null) c.checkedIn = new LinkedHashSet<>();
            if (c.favorites == null) c.favorites = new LinkedHashSet<>();
            c.scheduleIds = new HashMap<>();
            for (int id : c.registered) c.scheduleIds.put(id, nextScheduleId++);
            for (int id : c.waitlist) c.scheduleIds.put(id, nextScheduleId++);
        }
        for (BillingRow row : billing) row.date = today.plusDays(row.dayOffset);
    }

    static Store load(Path seedFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            return new Store(new Gson().fromJson(reader, Seed.class));
        }
    }

    // ---- look-ups ----

    private Member member(int appUserId) {
        for (Member m : members) if (m.appUserId == appUserId) return m;
        return null;
    }

    private Member memberOrThrow(int appUserId) {
        Member m = member(appUserId);
        if (m == null) throw new NotFound("No member " + appUserId);
        return m;
    }

    private Club club(int id) {
        for (Club c : clubs) if (c.id == id) return c;
        return null;
    }

    private ClassEvent classOrThrow(int eventId) {
        for (ClassEvent c : classes) if (c.eventId == eventId) return c;
        throw new NotFound("No class " + eventId);
    }

    private static boolean isSet(String s) {
        return s != null && !s.isEmpty();
    }

    // ---- members ----

    synchronized JsonObject login(String login, String password, int network) {
        if (network == networkId && isSet(login) && isSet(password)) {
            for (Member m : members) {
                boolean named = login.equalsIgnoreCase(m.userName) || login.equalsIgnoreCase(m.email);
                if (named && isSet(m.password) && m.password.equals(password)) return userJson(m, newSession(m));
            }
        }
        return unknownUserJson();
    }

    synchronized JsonObject loginBarcode(String barcode, int network) {
        Member m = network == networkId ? memberByMemberId(barcode) : null;
        return m == null ? unknownUserJson() : userJson(m, newSession(m));
    }

    synchronized JsonObject userInfo(int appUserId, int network) {
        Member m = network == networkId ? member(appUserId) : null;
        if (m == null) return unknownUserJson();
        return userJson(m, m.sessions.isEmpty() ? null : m.sessions.get(m.sessions.size() - 1));
    }

    private Member memberByMemberId(String memberId) {
        if (!isSet(memberId)) return null;
        for (Member m : members) if (memberId.equalsIgnoreCase(m.memberId)) return m;
        return null;
    }

    private String newSession(Member m) {
        String session = UUID.randomUUID().toString();
        m.sessions.add(session);
        return session;
    }

    /**
     * AppUserUpdateNewMember (with memberId) and AppUserUpdate (memberId null): AppUserID 0 creates a
     * member, another id updates that member. Absent or empty values keep what is stored.
     */
    synchronized JsonArray updateMember(int appUserId, String firstName, String lastName, String userName,
                                        String password, int network, int homeClubId, String memberId,
                                        String email) {
        if (network != networkId) return idValue(appUserId, "Error: unknown network " + network);
        Member m = appUserId == 0 ? null : member(appUserId);
        if (appUserId != 0 && m == null) return idValue(appUserId, "Error: no member " + appUserId);
        if (isSet(userName)) {
            for (Member other : members) {
                if (other != m && userName.equalsIgnoreCase(other.userName))
                    return idValue(appUserId, "Error: the user name " + userName + " is taken");
            }
        }
        if (isSet(memberId)) {
            Member holder = memberByMemberId(memberId);
            if (holder != null && holder != m)
                return idValue(appUserId, "Error: the member id " + memberId + " belongs to another member");
        }
        if (homeClubId != 0 && club(homeClubId) == null)
            return idValue(appUserId, "Error: no club " + homeClubId);
        boolean created = m == null;
        if (created) {
            if (!isSet(firstName) || !isSet(lastName) || !isSet(email))
                return idValue(0, "Error: first name, last name and email are required");
            m = new Member();
            m.appUserId = nextAppUserId++;
            m.networkMemberId = m.appUserId;
            m.favoriteClubs = new LinkedHashSet<>();
            m.memberType = "";
            m.appUserType = "";
            m.phone = "";
            m.dob = "";
            m.rewardExpirationDate = "";
            members.add(m);
        }
        if (isSet(firstName)) m.firstName = firstName;
        if (isSet(lastName)) m.lastName = lastName;
        if (isSet(userName)) m.userName = userName;
        if (isSet(password)) m.password = password;
        if (isSet(email)) m.email = email;
        if (isSet(memberId)) m.memberId = memberId;
        if (homeClubId != 0) m.homeClubId = homeClubId;
        if (isSet(firstName) || isSet(lastName)) m.fullName = m.firstName + " " + m.lastName;
        return idValue(m.appUserId, created ? "Success: member created" : "Success: member updated");
    }

    synchronized JsonArray updateMemberId(int appUserId, String memberId, int network) {
        if (network != networkId) return idValue(appUserId, "Error: unknown network " + network);
        Member m = member(appUserId);
        if (m == null) return idValue(appUserId, "Error: no member " + appUserId);
        if (!isSet(memberId)) return idValue(appUserId, "Error: the member id is empty");
        Member holder = memberByMemberId(memberId);
        if (holder != null && holder != m)
            return idValue(appUserId, "Error: the member id " + memberId + " belongs to another member");
        m.memberId = memberId;
        return idValue(appUserId, "Success: member id updated");
    }

    synchronized JsonArray setImage(int appUserId, String image, String fileName) {
        Member m = member(appUserId);
        if (m == null) return idValue(appUserId, "Error: no member " + appUserId);
        if (!isSet(image) || !isSet(fileName)) return idValue(appUserId, "Error: image and file name are required");
        String data = image.startsWith("data:") ? image.substring(image.indexOf(',') + 1) : image;
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return idValue(appUserId, "Error: the image is not base64");
        }
        if (bytes.length < 2 || bytes[0] != (byte) 0xFF || bytes[1] != (byte) 0xD8)
            return idValue(appUserId, "Error: the image is not a JPEG");
        images.put(fileName, bytes);
        m.profileFileName = fileName;
        return idValue(appUserId, "Success: image updated");
    }

    synchronized byte[] image(String fileName) {
        return images.get(fileName);
    }

    synchronized JsonArray logout(int appUserId, String sessionId) {
        Member m = member(appUserId);
        if (m == null || sessionId == null || !m.sessions.remove(sessionId))
            return idValue(appUserId, "Error: no such session");
        return idValue(appUserId, "Success: logged out");
    }

    synchronized JsonArray deleteAccount(int appUserId, int network) {
        Member m = network == networkId ? member(appUserId) : null;
        if (m == null) return idValue(appUserId, "Error: no member " + appUserId);
        for (ClassEvent c : classes) {
            leave(c, appUserId);
            c.checkedIn.remove(appUserId);
            c.favorites.remove(appUserId);
        }
        billing.removeIf(row -> row.appUserId == appUserId);
        if (m.profileFileName != null) images.remove(m.profileFileName);
        members.remove(m);
        return idValue(appUserId, "Success: account deleted");
    }

    synchronized JsonArray billing(int appUserId, String from, String to) {
        if (from == null || to == null) throw new IllegalArgumentException("FromDate and ToDate are required");
        LocalDate fromDate = LocalDate.parse(from, DATE);
        LocalDate toDate = LocalDate.parse(to, DATE);
        JsonArray rows = new JsonArray();
        billing.stream()
            .filter(row -> row.appUserId == appUserId && !row.date.isBefore(fromDate) && !row.date.isAfter(toDate))
            .sorted(Comparator.comparing((BillingRow row) -> row.date).reversed())
            .forEach(row -> {
                JsonObject o = new JsonObject();
                o.addProperty("ID", row.id);
                o.addProperty("Date", row.date.format(DATE));
                o.addProperty("Description", row.description);
                o.addProperty("Amount", row.amount);
                rows.add(o);
            });
        return rows;
    }

    private JsonObject userJson(Member m, String sessionId) {
        JsonObject o = new JsonObject();
        o.addProperty("SessionID", sessionId);
        o.addProperty("AppUserID", m.appUserId);
        o.addProperty("NetworkUserName", m.userName == null ? "" : m.userName);
        o.addProperty("FirstName", m.firstName);
        o.addProperty("LastName", m.lastName);
        o.addProperty("ProfileFileNameMobile", m.profileFileName);
        o.addProperty("Email", m.email);
        o.addProperty("ScreenName", m.screenName);
        o.addProperty("NetworkMemberID", m.networkMemberId);
        o.addProperty("MemberID", m.memberId);
        o.addProperty("FullName", m.fullName);
        o.addProperty("FavoriteOrganizationID", m.homeClubId);
        o.addProperty("PrimaryClubID", String.valueOf(m.homeClubId));
        o.addProperty("About", m.about);
        o.addProperty("TotalCheckIns", classes.stream().filter(c -> c.checkedIn.contains(m.appUserId)).count());
        o.addProperty("MemberType", m.memberType);
        o.addProperty("UserName", m.userName == null ? "" : m.userName);
        o.addProperty("TotalVibing", 0);
        o.addProperty("TotalFavorites", classes.stream().filter(c -> c.favorites.contains(m.appUserId)).count());
        o.addProperty("AppUserType", nz(m.appUserType));
        o.addProperty("Phone", nz(m.phone));
        o.addProperty("DOB", nz(m.dob));
        o.addProperty("RewardPoints", m.rewardPoints);
        o.addProperty("RewardExpirationDate", nz(m.rewardExpirationDate));
        return o;
    }

    private static JsonObject unknownUserJson() {
        JsonObject o = new JsonObject();
        o.addProperty("AppUserID", 0);
        o.addProperty("FavoriteOrganizationID", 0);
        o.addProperty("UserName", "");
        o.addProperty("TotalVibing", 0);
        o.addProperty("TotalFavorites", 0);
        o.addProperty("AppUserType", "");
        o.addProperty("Phone", "");
        o.addProperty("DOB", "");
        o.addProperty("RewardPoints", 0);
        o.addProperty("RewardExpirationDate", "");
        return o;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    static JsonArray idValue(int id, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", id);
        o.addProperty("Value", value);
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    // ---- clubs ----

    synchronized JsonObject organization(int id) {
        Club club = club(id);
        if (club == null) throw new NotFound("No club " + id);
        return organizationJson(club);
    }

    synchronized JsonArray organizations(int network) {
        JsonArray a = new JsonArray();
        if (network == networkId) for (Club club : clubs) a.add(organizationJson(club));
        return a;
    }

    synchronized JsonArray clubsDetailed(int network) {
        JsonArray a = new JsonArray();
        if (network != networkId) return a;
        for (Club club : clubs) {
            JsonObject o = new JsonObject();
            o.addProperty("Address1", club.address1);
            o.addProperty("Address2", club.address2);
            o.addProperty("City", club.city);
            o.addProperty("Hours", todaysHours(club));
            o.addProperty("Latitude", String.valueOf(club.latitude));
            o.addProperty("Longitude", String.valueOf(club.longitude));
            o.addProperty("OrganizationID", club.id);
            o.addProperty("OrganizationName", club.name);
            o.addProperty("Phone", club.phone);
            o.addProperty("State", club.state);
            o.addProperty("Zipcode", club.zip);
            a.add(o);
        }
        return a;
    }

    synchronized JsonArray organizationsByMember(int appUserId) {
        JsonArray a = new JsonArray();
        Member m = member(appUserId);
        if (m == null) return a;
        for (int id : m.favoriteClubs) {
            Club club = club(id);
            if (club != null) a.add(organizationJson(club));
        }
        return a;
    }

    synchronized JsonArray setClubFavorite(int appUserId, int organizationId, boolean favorite) {
        Member m = member(appUserId);
        if (m == null) return idValue(organizationId, "Error: no member " + appUserId);
        if (club(organizationId) == null) return idValue(organizationId, "Error: no club " + organizationId);
        if (favorite) m.favoriteClubs.add(organizationId);
        else m.favoriteClubs.remove(organizationId);
        return idValue(organizationId, favorite ? "Success: favorite added" : "Success: favorite removed");
    }

    synchronized JsonArray hoursAllDays(int organizationId) {
        JsonArray a = new JsonArray();
        Club club = club(organizationId);
        if (club == null) return a;
        for (Hours h : club.hours) {
            JsonObject o = new JsonObject();
            o.addProperty("HoursName", h.name);
            o.addProperty("Sunday", h.sunday);
            o.addProperty("Monday", h.monday);
            o.addProperty("Tuesday", h.tuesday);
            o.addProperty("Wednesday", h.wednesday);
            o.addProperty("Thursday", h.thursday);
            o.addProperty("Friday", h.friday);
            o.addProperty("Saturday", h.saturday);
            a.add(o);
        }
        return a;
    }

    /** Today's hours of the club's first hours kind, such as "5:00 AM - 10:00 PM" (":00" = closed). */
    private static String todaysHours(Club club) {
        return club.hours.isEmpty() ? null : club.hours.get(0).of(LocalDate.now());
    }

    private JsonObject organizationJson(Club club) {
        JsonObject o = new JsonObject();
        o.addProperty("OrganizationID", club.id);
        o.addProperty("OrganizationName", club.name);
        o.addProperty("Address1", club.address1);
        o.addProperty("Address2", club.address2);
        o.addProperty("City", club.city);
        o.addProperty("State", club.state);
        o.addProperty("Zipcode", club.zip);
        o.addProperty("Phone", club.phone);
        // The app hands this value on as ClubDetailed.hours, today's hours.
        o.addProperty("HoursName", todaysHours(club));
        o.addProperty("Latitude", club.latitude);
        o.addProperty("Longitude", club.longitude);
        return o;
    }

    // ---- classes ----

    /** The classes of the member's home club, and any other class the member is in or likes. */
    synchronized JsonArray schedule(int appUserId) {
        JsonArray a = new JsonArray();
        Member m = member(appUserId);
        if (m == null) return a;
        classes.stream()
            .filter(c -> c.clubId == m.homeClubId || c.scheduleIds.containsKey(appUserId) || c.favorites.contains(appUserId))
            .sorted(Comparator.comparingLong(c -> c.start))
            .forEach(c -> a.add(scheduleItem(c, appUserId)));
        return a;
    }

    /** Takes a spot while there is one, else a waitlist place; only while registration is open. */
    synchronized JsonObject register(int appUserId, int eventId) {
        memberOrThrow(appUserId);
        ClassEvent c = classOrThrow(eventId);
        long now = System.currentTimeMillis();
        if (!c.scheduleIds.containsKey(appUserId) && isRegistrationOpen(c, now)) {
            if (c.registered.size() < c.capacity) c.registered.add(appUserId);
            else c.waitlist.add(appUserId);
            c.scheduleIds.put(appUserId, nextScheduleId++);
        }
        return scheduleItem(c, appUserId);
    }

    /** Gives up the spot or waitlist place; a freed spot goes to the first on the waitlist. */
    synchronized JsonObject unregister(int appUserId, int eventId) {
        memberOrThrow(appUserId);
        ClassEvent c = classOrThrow(eventId);
        leave(c, appUserId);
        return scheduleItem(c, appUserId);
    }

    private static void leave(ClassEvent c, int appUserId) {
        if (c.registered.remove((Integer) appUserId)) {
            if (!c.waitlist.isEmpty() && c.registered.size() < c.capacity) c.registered.add(c.waitlist.remove(0));
        } else {
            c.waitlist.remove((Integer) appUserId);
        }
        c.scheduleIds.remove(appUserId);
    }

    /** Only a member holding a spot, while check-in is open. */
    synchronized JsonObject checkIn(int appUserId, int eventId) {
        memberOrThrow(appUserId);
        ClassEvent c = classOrThrow(eventId);
        if (c.registered.contains(appUserId) && isCheckInOpen(c, System.currentTimeMillis())) c.checkedIn.add(appUserId);
        return scheduleItem(c, appUserId);
    }

    synchronized JsonObject setClassFavorite(int appUserId, int eventId, boolean favorite) {
        memberOrThrow(appUserId);
        ClassEvent c = classOrThrow(eventId);
        if (favorite) c.favorites.add(appUserId);
        else c.favorites.remove(appUserId);
        return scheduleItem(c, appUserId);
    }

    private static long end(ClassEvent c) {
        return c.start + c.durationMinutes * MINUTE;
    }

    private static long registrationOpens(ClassEvent c) {
        return c.start - c.registrationOpensHours * 60 * MINUTE;
    }

    private static boolean isRegistrationOpen(ClassEvent c, long now) {
        return now >= registrationOpens(c) && now < end(c);
    }

    private static boolean isCheckInOpen(ClassEvent c, long now) {
        return now >= c.start - CHECK_IN_BEFORE && now < end(c);
    }

    private JsonObject scheduleItem(ClassEvent c, int appUserId) {
        long now = System.currentTimeMillis();
        boolean holdsSpot = c.registered.contains(appUserId);
        int waitIndex = c.waitlist.indexOf(appUserId);
        boolean isRegistered = holdsSpot || waitIndex >= 0;
        int emptySpots = Math.max(0, c.capacity - c.registered.size());
        Club club = club(c.clubId);

        JsonObject o = new JsonObject();
        o.addProperty("EventID", c.eventId);
        o.addProperty("ScheduleID", c.scheduleIds.getOrDefault(appUserId, 0));
        o.addProperty("ScheduleDate", c.start);
        o.addProperty("StartTime", Instant.ofEpochMilli(c.start).atZone(ZoneId.systemDefault()).format(TIME));
        o.addProperty("Duration", c.durationMinutes + " min");
        o.addProperty("IsFavorite", c.favorites.contains(appUserId));
        o.addProperty("ActivityName", c.name);
        o.addProperty("ActivityLocation", club == null ? nz(c.location) : c.location + ", " + club.name);
        JsonArray names = new JsonArray();
        JsonArray pics = new JsonArray();
        for (Instructor i : c.instructors) {
            names.add(nz(i.name));
            pics.add(nz(i.pic));
        }
        o.add("InstructorsNames", names);
        o.add("InstructorsPics", pics);
        o.addProperty("RegistrationOpens", registrationOpens(c));
        o.addProperty("IsRegistrationOpen", isRegistrationOpen(c, now));
        o.addProperty("IsRegistered", isRegistered);
        o.addProperty("IsCheckinOpen", isCheckInOpen(c, now));
        o.addProperty("HasCheckedIn", c.checkedIn.contains(appUserId));
        o.addProperty("IsHighDemand", emptySpots * 5 <= c.capacity);
        o.addProperty("EmptySpots", emptySpots);
        o.addProperty("WaitlistPlace", waitIndex + 1);
        o.addProperty("NotRegisteredWaitlistPlace", !isRegistered && emptySpots == 0 ? c.waitlist.size() + 1 : 0);
        o.addProperty("TagLine", c.tagLine);
        o.addProperty("BookingLink", c.bookingLink);
        return o;
    }

}
