/*
 * Pins the order and bounds of LicenseValidator.validate's checks, its network matcher, and
 * LicenseRepository.validateLocal on a cached licence. validate takes the licence, the device id,
 * the host address, the time checked against expiry and lease, a second time the licence's last
 * validation may exceed by at most fifteen minutes, whether the device is online, and an optional
 * feature. Most tests build licences through lic, which grants every feature and sets no address
 * or subnet limit, so only the rule under test can fail.
 */
package com.fenvelor.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvelor.TestSupport;
import com.fenvelor.security.ValidationResult.Code;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;

@RunWith(RobolectricTestRunner.class)
public class LicenseRulesTest {

    /**
     * Fixed clock for every direct validate call, so results never depend on when the tests run;
     * validateLocal uses the real clock instead.
     */
    private static final long NOW = 1_700_000_000_000L;
    private static final long MIN = 60_000L;
    private static final long HOUR = 60 * MIN;
    /**
     * The device id passed to validate; licences from lic are bound to it unless given another.
     */
    private static final String DEVICE = "VS-0A1B2C3D-4E5F-6071";

    @Before
    public void setUp() throws Exception {
        // Clears singleton state left by earlier tests before each one.
        TestSupport.resetSingletons();
    }

    @Test
    public void revokedAndSuspendedComeBeforeEveryOtherCheck() {
        // Wrong device, clock rolled back, expired, wrong network and a missing feature, all at once.
        for (LicenseStatus status : new LicenseStatus[]{LicenseStatus.REVOKED, LicenseStatus.SUSPENDED}) {
            License lic = new License("L", "OTHER-DEVICE", "", "", status, 0, NOW - 1, "", "10.0.0.0/8", true,
                    0, NOW, NOW, EnumSet.noneOf(Feature.class));
            ValidationResult result = LicenseValidator.validate(lic, DEVICE, "192.168.0.9", NOW, NOW - HOUR, true, Feature.BLE_SCALE);
            // Each status maps to the result code of the same name, so REVOKED yields Code.REVOKED
            // and SUSPENDED yields Code.SUSPENDED.
            assertEquals(Code.valueOf(status.name()), result.getCode());
            assertFalse(result.isAuthorized());
        }
        // No licence at all gives NOT_ACTIVATED, even with a null feature.
        assertEquals(Code.NOT_ACTIVATED, LicenseValidator.validate(null, DEVICE, "10.0.0.1", NOW, NOW, true, null).getCode());
    }

    @Test
    public void deviceBindingRefusesAnotherInstallation() {
        License lic = lic(DEVICE, NOW + HOUR, 0, NOW);
        assertEquals(Code.DEVICE_MISMATCH, online(lic, "VS-FFFFFFFF-0000-0000").getCode());
        // Blank and null device ids count as mismatches, but the comparison ignores letter case,
        // and a licence bound to a blank id accepts any device.
        assertEquals(Code.DEVICE_MISMATCH, online(lic, " ").getCode());
        assertEquals(Code.DEVICE_MISMATCH, online(lic, null).getCode());
        assertTrue(online(lic, DEVICE.toLowerCase()).isAuthorized());
        assertTrue(online(lic(" ", NOW + HOUR, 0, NOW), "ANY").isAuthorized());
    }

    @Test
    public void clockRollbackIsToleratedForFifteenMinutesOnly() {
        License lic = lic(DEVICE, NOW + HOUR, 0, NOW);
        // The second time may trail the last validation by exactly fifteen minutes and pass; one
        // millisecond more gives CLOCK_ROLLBACK_DETECTED.
        assertTrue(LicenseValidator.validate(lic, DEVICE, "", NOW, NOW - 15 * MIN, true, null).isAuthorized());
        assertEquals(Code.CLOCK_ROLLBACK_DETECTED,
                LicenseValidator.validate(lic, DEVICE, "", NOW, NOW - 15 * MIN - 1, true, null).getCode());
        // Nothing recorded, nothing to compare.
        assertTrue(LicenseValidator.validate(lic(DEVICE, NOW + HOUR, 0, 0), DEVICE, "", NOW, 0, true, null).isAuthorized());
    }

    @Test
    public void offlineGracePassesUntilItsEndAndIsExpiredAfter() {
        License lease = lic(DEVICE, NOW + 10 * HOUR, NOW + HOUR, NOW);
        // Offline, the lease end is exclusive: NOW + HOUR - 1 passes with the grace flag set,
        // while NOW + HOUR itself is OFFLINE_GRACE_EXPIRED.
        ValidationResult inLease = offline(lease, NOW + HOUR - 1);
        assertTrue(inLease.isAuthorized());
        assertTrue(inLease.isOfflineGraceActive());
        assertEquals(Code.OFFLINE_GRACE_EXPIRED, offline(lease, NOW + HOUR).getCode());
        // Offline, the lease alone counts, even past the licence's expiry.
        assertTrue(offline(lic(DEVICE, NOW - 1, NOW + HOUR, NOW - HOUR), NOW).isAuthorized());
        // Without a lease, offline still honours the expiry.
        assertTrue(offline(lic(DEVICE, NOW + 1, 0, NOW), NOW).isOfflineGraceActive());
        // Expiry is exclusive as well: a licence expiring at NOW is already EXPIRED at NOW.
        assertEquals(Code.EXPIRED, offline(lic(DEVICE, NOW, 0, NOW), NOW).getCode());
    }

    @Test
    public void onlineTheExpiryDecidesWhateverTheLease() {
        // Online results never report offline grace, and a lease reaching past NOW does not save a
        // licence that expired at NOW - 1.
        ValidationResult valid = online(lic(DEVICE, NOW + 1, 0, NOW), DEVICE);
        assertTrue(valid.isAuthorized());
        assertFalse(valid.isOfflineGraceActive());
        assertEquals(Code.EXPIRED, online(lic(DEVICE, NOW, 0, NOW), DEVICE).getCode());
        assertEquals(Code.EXPIRED, online(lic(DEVICE, NOW - 1, NOW + HOUR, NOW), DEVICE).getCode());
    }

    @Test
    public void networkRestrictionMatchesExactIpPrefixAndCidr() {
        // Without a subnet rule, the host must equal the allowed IP exactly.
        assertTrue(LicenseValidator.isNetworkPermitted("192.168.1.20", "192.168.1.20", ""));
        assertFalse(LicenseValidator.isNetworkPermitted("192.168.1.21", "192.168.1.20", ""));
        assertTrue(LicenseValidator.isNetworkPermitted("192.168.1.20", "", "192.168.1."));
        // A subnet written as a dotted prefix matches with or without the trailing dot, but only
        // on whole octets: 192.168.1 does not admit 192.168.10.5.
        assertTrue(LicenseValidator.isNetworkPermitted("192.168.1.20", "", "192.168.1"));
        assertFalse(LicenseValidator.isNetworkPermitted("192.168.10.5", "", "192.168.1"));
        assertTrue(LicenseValidator.isNetworkPermitted("172.31.255.254", "", "172.16.0.0/12"));
        assertFalse(LicenseValidator.isNetworkPermitted("172.32.0.1", "", "172.16.0.0/12"));
        // A prefix length over 32, or a base address with fewer than four octets, makes the rule
        // reject the host.
        assertFalse(LicenseValidator.isNetworkPermitted("10.0.0.1", "", "10.0.0.0/33"));
        assertFalse(LicenseValidator.isNetworkPermitted("10.0.0.1", "", "10.0.0/8"));
        assertTrue(LicenseValidator.isNetworkPermitted("8.8.8.8", "*", ""));
        assertFalse(LicenseValidator.isNetworkPermitted("127.0.0.1", "*", "*"));
        assertFalse(LicenseValidator.isNetworkPermitted("", "*", "*"));

        License lic = new License("L", DEVICE, "", "", LicenseStatus.ACTIVE, 0, NOW + HOUR, "", "10.1.0.0/16", true,
                0, NOW, NOW, EnumSet.allOf(Feature.class));
        assertTrue(LicenseValidator.validate(lic, DEVICE, "10.1.2.3", NOW, NOW, true, null).isAuthorized());
        assertEquals(Code.NETWORK_MISMATCH, LicenseValidator.validate(lic, DEVICE, "10.2.2.3", NOW, NOW, true, null).getCode());
    }

    @Test
    public void aFeatureMissingFromTheLicenceIsNotLicensed() {
        License lic = new License("L", DEVICE, "", "", LicenseStatus.ACTIVE, 0, NOW + HOUR, "", "", false,
                0, NOW, NOW, EnumSet.of(Feature.BLE_SCALE));
        // The licence grants only BLE_SCALE, so asking for PACKET_LOGS fails while asking for
        // BLE_SCALE passes.
        assertEquals(Code.FEATURE_NOT_LICENSED,
                LicenseValidator.validate(lic, DEVICE, "", NOW, NOW, true, Feature.PACKET_LOGS).getCode());
        assertTrue(LicenseValidator.validate(lic, DEVICE, "", NOW, NOW, true, Feature.BLE_SCALE).isAuthorized());
    }

    @Test
    public void validateLocalAppliesTheRulesToTheCachedLicence() {
        Context ctx = TestSupport.context();
        // The repository and this separately built LicenseCache use the same Context, and the
        // licences saved through the cache below are the ones validateLocal reads.
        LicenseRepository repo = LicenseManager.getInstance(ctx).getRepository();
        LicenseCache cache = new LicenseCache(ctx);
        String id = repo.getIdentityManager().getInstallationId();
        long now = System.currentTimeMillis();
        // Nothing is cached yet, so validateLocal reports NOT_ACTIVATED.
        assertEquals(Code.NOT_ACTIVATED, repo.validateLocal(null).getCode());

        // The seeded licence grants only the features passed in, which is why PACKET_LOGS is
        // refused below.
        TestSupport.seedActiveLicense(Feature.BLE_SCALE);
        ValidationResult ok = repo.validateLocal(Feature.BLE_SCALE);
        assertTrue(ok.isAuthorized());
        assertFalse(ok.isOfflineGraceActive());
        assertEquals(Code.FEATURE_NOT_LICENSED, repo.validateLocal(Feature.PACKET_LOGS).getCode());

        cache.saveLicense(lic("VS-FFFFFFFF-0000-0000", now + HOUR, 0, now), now);
        assertEquals(Code.DEVICE_MISMATCH, repo.validateLocal(null).getCode());
        // The licence claims a validation an hour after the saving time, beyond the fifteen
        // minutes allowed, so it reads as a clock rollback.
        cache.saveLicense(lic(id, now + HOUR, 0, now + HOUR), now);
        assertEquals(Code.CLOCK_ROLLBACK_DETECTED, repo.validateLocal(null).getCode());
        // The server's clock at saving is what counts, not the device's.
        cache.saveLicense(lic(id, now + HOUR, 0, now), now + 2 * HOUR);
        // Saved with a time two hours ahead, the licence expiring at now + HOUR is judged expired
        // although the device clock has not reached that point.
        assertEquals(Code.EXPIRED, repo.validateLocal(null).getCode());

        repo.setSimulatedHostIp("10.9.8.7");
        cache.saveLicense(new License("L", id, "", "", LicenseStatus.ACTIVE, 0, now + HOUR, "10.9.8.6", "", true,
                0, now, now, EnumSet.allOf(Feature.class)), now);
        assertEquals(Code.NETWORK_MISMATCH, repo.validateLocal(null).getCode());
        cache.clearLicense();
        assertEquals(Code.NOT_ACTIVATED, repo.validateLocal(null).getCode());
    }

    /**
     * Builds an active licence bound to device, with every feature and no address or subnet limit;
     * its last timestamp argument is fixed at NOW.
     */
    private static License lic(String device, long expiresAt, long graceUntil, long lastValidatedAt) {
        return new License("L", device, "", "", LicenseStatus.ACTIVE, 0, expiresAt, "", "", false,
                graceUntil, lastValidatedAt, NOW, EnumSet.allOf(Feature.class));
    }

    /**
     * Validates online at NOW, with the second time also NOW, no host address and no feature.
     */
    private static ValidationResult online(License lic, String device) {
        return LicenseValidator.validate(lic, device, "", NOW, NOW, true, null);
    }

    /**
     * Validates offline at the given time and keeps the second time at NOW, so only expiry and
     * lease decide.
     */
    private static ValidationResult offline(License lic, long time) {
        return LicenseValidator.validate(lic, DEVICE, "", time, NOW, false, null);
    }
}
