/*
 * Checks how a user is enrolled from a parsed payload. Audience rules choose the experiments, a
 * bucket from 0 to 999 chooses the variant, and forced ids override both and are saved in the
 * stored state. The helpers build the payload's rules through non-public constructors by
 * reflection. They enroll a user whose custom plan attribute is gold, and compute the expected
 * variant from a CRC-32 bucket. A separate test drives BucketStateStack directly with chosen
 * bucket indexes and checks which range specs fromJson rejects.
 */
package com.apptimize;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {

    static FilterCondition cond(ValueType type, FilterCondition.ValueSource source, Operator op, Object operand) throws Exception {
        // Reaches the non-public constructor by reflection; the SdkServices argument is passed as
        // null.
        Constructor<FilterCondition> c = FilterCondition.class.getDeclaredConstructor(ValueType.class,
                FilterCondition.ValueSource.class, Operator.class, Object.class, SdkServices.class);
        c.setAccessible(true);
        return c.newInstance(type, source, op, operand, null);
    }

    static AudienceRule audience(String name, FilterCondition... conditions) throws Exception {
        // The rule is built with its three boolean flags set to true, false, false.
        Constructor<AudienceRule> c = AudienceRule.class.getDeclaredConstructor(String.class, List.class,
                boolean.class, boolean.class, boolean.class);
        c.setAccessible(true);
        return c.newInstance(name, Arrays.asList(conditions), true, false, false);
    }

    static Enrollment variant(long exp, long id, String test, String range, String plan) throws Exception {
        // Both names are built as "v" plus the id. The variant is gated by two rules: the bucket
        // ranges parsed from range, and an audience requiring the plan attribute to equal plan.
        // For example, variant(11, 111, "gold", "[[0,500]]", "gold") holds buckets 0 to 499 for
        // gold users.
        return new Enrollment(exp, id, 1, test, "v" + id, test, "v" + id, null, Arrays.<Rule>asList(
                ExperimentConfig.withAudience(AudienceConditions.fromJson(new JSONArray(range))),
                audience("is-" + plan, cond(ValueType.SINGLE, new FilterCondition.AttributeValueSource("plan"),
                        Operator.EQUALS, plan))));
    }

    /** "gold" (11): variants 111 [0,500) and 112 [500,1000) for plan gold; "silver" (22): variant 221 for plan silver. */
    static ResponseParser payload() throws Exception {
        return new ResponseParser(7, Arrays.<Rule>asList(variant(11, 111, "gold", "[[0,500]]", "gold"),
                variant(11, 112, "gold", "[[500,1000]]", "gold"), variant(22, 221, "silver", "[[0,1000]]", "silver")));
    }

    /** The variant of "gold" the user's bucket (CRC-32 of device id and experiment id, mod 1000) falls in. */
    static long goldVariant() {
        // Hashes the device id's UTF-8 bytes, then experiment id 11 as eight big-endian bytes. A
        // CRC value of 1234 gives bucket 234, which is below 500, so the expected variant is 111.
        CRC32 crc = new CRC32();
        crc.update(Apptimize.runtime.getDeviceId().getBytes(StandardCharsets.UTF_8));
        crc.update(ByteBuffer.allocate(8).putLong(11L).array());
        return crc.getValue() % 1000 < 500 ? 111 : 112;
    }

    static ExperimentManager enrollGoldUser() throws Exception {
        // Set before enrollment so the gold audience matches and the silver one does not.
        Apptimize.runtime.setAttribute(AttributeScope.CUSTOM, "plan", "gold");
        ExperimentManager em = Apptimize.runtime.getService();
        // Enrolls with the manager's own user id and the runtime's device id, passing null for the
        // callback.
        em.recordEnrollmentWithCallback(payload(), em.getUserId(), Apptimize.runtime.getDeviceId(), null);
        return em;
    }

    @Test
    public void userIsEnrolledInTheExperimentWhoseAudienceMatches_inTheVariantOfItsBucket() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            enrollGoldUser();
            Map<String, ApptimizeTestInfo> infos = Apptimize.runtime.getTestInfos();
            // Only gold is enrolled, because silver's audience needs plan silver.
            assertEquals(Collections.singleton("gold"), infos.keySet());
            assertEquals(goldVariant(), infos.get("gold").getEnrolledVariantId());
        }
    }

    @Test
    public void forcedIdsOverrideAudienceAndBucket_andAreSaved() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            ExperimentManager em = enrollGoldUser();
            // Takes the gold variant the bucket did not choose, so the assertion below passes only
            // if forcing overrides the bucket.
            long other = goldVariant() == 111 ? 112 : 111;
            Apptimize.forceVariant(other); // a variant id: that variant, whatever the bucket
            em.addEnrollmentId(22L);     // an experiment id: enrolled although the audience does not match
            Map<String, ApptimizeTestInfo> infos = Apptimize.runtime.getTestInfos();
            assertEquals(other, infos.get("gold").getEnrolledVariantId());
            assertEquals(221, infos.get("silver").getEnrolledVariantId());
            // Both forced ids, the variant and the experiment, are persisted; a fresh StateStore
            // reads them back.
            assertEquals(new java.util.HashSet<>(Arrays.asList(other, 22L)),
                    new StateStore(sdk.app, Apptimize.core).getState().getEnrolledIds());
            // Without its forced id, silver drops out again because its audience still fails.
            em.removeEnrollmentId(22L);
            assertEquals(Collections.singleton("gold"), Apptimize.runtime.getTestInfos().keySet());
            // Clearing every forced id returns gold to its bucket's variant and empties the stored
            // set.
            em.clearEnrollmentIds();
            assertEquals(goldVariant(), Apptimize.runtime.getTestInfos().get("gold").getEnrolledVariantId());
            assertTrue(new StateStore(sdk.app, Apptimize.core).getState().getEnrolledIds().isEmpty());
        }
    }

    @Test
    public void bucketRangesHoldLowerUpToUpperExclusive_badRangesAreConfigExceptions() throws Exception {
        // A single BucketInfo whose index the loop changes; the stack reads it after setBucket.
        BucketInfo bucket = new BucketInfo(0);
        BucketStateStack stack = new BucketStateStack();
        BucketStateStack.setBucket(stack, bucket);
        ExperimentConfig config = ExperimentConfig.withAudience(AudienceConditions.fromJson(new JSONArray("[[10,20],[500,600]]")));
        // Indexes on both sides of each bound: 10, 19, 500 and 599 fall inside the ranges, and 9,
        // 20, 499 and 600 fall outside.
        for (int index : new int[] {9, 10, 19, 20, 499, 500, 599, 600}) {
            bucket.index = index;
            stack.pushIfMatch(config);
            // After pushIfMatch, peek gives whether the current bucket lies in one of the config's
            // ranges.
            assertEquals("bucket " + index, (index >= 10 && index < 20) || (index >= 500 && index < 600), stack.peek());
            stack.pushIfMatch(ExperimentConfig.withAudience(AudienceConditions.fromJson(new JSONArray("[[0,1000]]"))));
            // The inner range covers every bucket, yet peek is true only where the outer config
            // matched too, so a nested match needs its enclosing one.
            assertEquals("nested " + index, stack.peek(), index == 10 || index == 19 || index == 500 || index == 599);
            // One pop per push, so the stack is back to empty before the next index.
            stack.popIfMatch(config);
            stack.popIfMatch(config);
        }
        // Reversed bounds, three numbers and a single number each make fromJson throw a
        // ConfigException.
        for (String bad : new String[] {"[[5,4]]", "[[1,2,3]]", "[[1]]"}) {
            try {
                AudienceConditions.fromJson(new JSONArray(bad));
                fail(bad);
            } catch (Exception expected) {
                assertTrue(bad, expected instanceof ConfigException);
            }
        }
        AudienceConditions.fromJson(new JSONArray("[[4,4]]")); // lower == upper: an empty range, allowed
    }
}
