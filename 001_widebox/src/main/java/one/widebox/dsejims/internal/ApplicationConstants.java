/*
 * Holds application-wide constants in an interface, so each field is implicitly public static
 * final and is initialized once, when the interface is first used. The constants cover inspection
 * weights, scheduling limits, HTTP errors, date and email patterns, allowed image types, and
 * Tapestry select models. There are also lookup maps keyed by month, questionnaire type,
 * special-case type, record type and risk level. The maps are anonymous HashMap subclasses filled
 * in instance initializers. They stay mutable, so a put by any caller changes them for the whole
 * application.
 */
package one.widebox.dsejims.internal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.dsejims.dtos.OrganizationSpecialCaseTypeDto;
import one.widebox.dsejims.dtos.RiskLevelDto;
import one.widebox.dsejims.entities.enums.OrganizationSpecialCaseType;
import one.widebox.dsejims.entities.enums.QuestionnaireType;
import one.widebox.dsejims.entities.enums.RecordType;
import one.widebox.dsejims.entities.enums.RiskLevel;
import one.widebox.foggyland.tapestry5.IntegerSelectModel;
import one.widebox.foggyland.tapestry5.StringSelectModel;

import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.services.HttpError;

public interface ApplicationConstants {

    Integer DEFAULT_INSPECTION_VERSION = InspectionVersion.V2;

    Boolean OPEN_QA_WEIGHT_CHANGE_RECORD = true;

    Integer WEIGHT_CRITICAL = 200;
    Integer WEIGHT_HIGH = 100;
    Integer WEIGHT_MEDIUM = 30;
    /**
     * Kept consistent with MINUTES_PER_TASK: 60 / 20 = 3, so changing one value requires changing
     * the other.
     */
    int TASK_NUM_PER_HOUR = 3;
    int MINUTES_PER_TASK = 20;
    long MIN_SHIFT_LENGTH_IN_MILLISECONDS = 7200000L;//2 hours
    /**
     * Multiplying by 10L keeps the arithmetic in long and gives 10,485,760 bytes.
     */
    Long FILE_SIZE_LIMIT = 1048576 * 10L;//10M.   1m=1048576

    Integer MINUS_FIFTEEN = -15;
    Integer FIFTEEN = 15;

    HttpError HTTP_ERROR_403 = new HttpError(403, "Forbidden");
    HttpError HTTP_ERROR_404 = new HttpError(404, "Page not found");

    Integer LIVE_RECORD_ANSWER_NUM_1 = 1;
    Integer LIVE_RECORD_ANSWER_NUM_2 = 2;

    Long NEGATIVE_ONE = -1L;
    String DASH = "- -";
    String DASH_REPORT = "--";

    String TEST_MAIL_SENDER_PREFIX = "[Test] ";

    String DEFAULT_DATE_FORMAT = "YYYY-MM-DD";
    String DEFAULT_DATE_AND_TIME_FORMAT = "YYYY-MM-DD HH:mm";
    String DEFAULT_SHORT_TIME_ONLY_FORMAT = "HH:mm";
    String EMAIL_REX = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$";
    String ASSIGN_SHIFT_CATEGORY = "assignShift";
    String CALCULATE_ORG_QUARTER_GRADE_CATEGORY = "calculateOrgQuarterGrade";

    String JPG = "jpg";
    String GIF = "gif";
    String PNG = "png";
    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws. The entries are lowercase,
     * so "JPG" matches only if the caller lowercases it first.
     */
    List<String> FILE_TYPES = Arrays.asList(JPG, GIF, PNG);
    String TICK = "✓";

    SelectModel YEAR_MODEL = new IntegerSelectModel(2020, 2030);
    SelectModel MONTH_MODEL = new IntegerSelectModel(1, 12);
    /**
     * The choices are bounded by the two version constants, so a new version needs its bound
     * changed here.
     */
    SelectModel INSPECTION_VERSION_MODEL = new IntegerSelectModel(InspectionVersion.V1, InspectionVersion.V2);

    /**
     * Fifteen hourly slots from 08:00 to 22:00.
     */
    List<String> TIME_LIST = Arrays.asList("08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00",
            "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00");
    SelectModel TIME_MODEL = new StringSelectModel(TIME_LIST);


    /**
     * Month m maps to the start of the quarter that contains m-1. For example, an inspection in
     * May (5) looks at April, whose quarter starts at 4.
     */
    Map<Integer, Integer> INSPECTION_MONTH_MAP = new HashMap<Integer, Integer>() {
        private static final long serialVersionUID = 1L;

        {
            //key: the month of inspection
            //value: the starting month of quarter

            //2:1,  3:1,  4:1,   5:4,  6:4,  7:4,  8:7,  9:7,  10:7,  11:10,  12:10
            put(2, 1);
            put(3, 1);
            put(4, 1);

            put(5, 4);
            put(6, 4);
            put(7, 4);

            put(8, 7);
            put(9, 7);
            put(10, 7);

            put(11, 10);
            put(12, 10);

            // -2 is 10 minus 12, that is, October moved back one year; adding 12 gives 10 of the
            // previous year.
            put(1, -2);//the quarter starting in October of the previous year
        }
    };

    SelectModel QUESTION_OPTION_NUM_MODEL = new IntegerSelectModel(1, 6);
    /**
     * Only these two types have ids; any other QuestionnaireType gets null from get.
     */
    Map<QuestionnaireType, Long> QUESTIONNAIRE_TYPE_MAP = new HashMap<QuestionnaireType, Long>() {
        private static final long serialVersionUID = 1L;

        {
            put(QuestionnaireType.COURSE, 1L);
            put(QuestionnaireType.LICENSE_EXAM, 2L);
        }
    };

    /**
     * Keys 1 to 11 hold the Chinese descriptions of organization ranking indicators. The item
     * codes below start at 12, so the codes of the two maps never collide.
     */
    Map<Integer, String> DATA_ANALISYS_MAP = new HashMap<Integer, String>() {
        private static final long serialVersionUID = 1L;

        {
            put(1, "機構上季支付金額排名處於總排名前10%");
            put(2, "機構累計總支付金額排名處於總排名前10%");
            put(3, "機構上月收生人數處於總排名前10%");
            put(4, "機構上月學員完成項目(總體達7成出席率)的完成率最低前10%");
            put(5, "機構上月導師完成項目(總體達5成出席率)的完成率最低前10%");
            put(6, "機構上月獲批項目作出變動頻率次數最高前10%(指機構曾變更課程的日期、時間、課室及導師的紀錄)");
            put(7, "上月開辦課程數量排名處於總排名前10%的機構");
            put(8, "上月開辦學費超過3,000元的課程數量的排名前10%的機構");
            put(9, "上月課程時數超過30小時的排名前10%的機構");
            put(10, "機構上月使用手機簽到次數最多的排名前10%的機構");
            put(11, "機構上月使用紙本簽到次數最多的排名前10%的機構");
        }
    };

    Integer ITEM_A = 12;
    Integer ITEM_B = 13;
    Integer ITEM_C = 14;
    Integer ITEM_D = 15;
    Integer ITEM_E = 16;
    Map<Integer, String> ABNORMAL_MAP = new HashMap<Integer, String>() {
        private static final long serialVersionUID = 1L;

        {
            put(ITEM_A, "刑事舉報個案");
            put(ITEM_B, "行政投訴個案");
            put(ITEM_C, "其他異常情況");
            put(ITEM_D, "發展速度過快");
            put(ITEM_E, "書面通知");
        }
    };

    /**
     * Each special-case type maps to an item code and a number. D and E share ITEM_C, so two types
     * land on the same item.
     */
    Map<OrganizationSpecialCaseType, OrganizationSpecialCaseTypeDto> ABNORMAL_TYPE_MAP = new HashMap<OrganizationSpecialCaseType, OrganizationSpecialCaseTypeDto>() {
        private static final long serialVersionUID = 1L;

        {
            put(OrganizationSpecialCaseType.A, new OrganizationSpecialCaseTypeDto(ITEM_D, 100));
            put(OrganizationSpecialCaseType.B, new OrganizationSpecialCaseTypeDto(ITEM_A, 200));
            put(OrganizationSpecialCaseType.C, new OrganizationSpecialCaseTypeDto(ITEM_B, 100));
            put(OrganizationSpecialCaseType.D, new OrganizationSpecialCaseTypeDto(ITEM_C, 100));
            put(OrganizationSpecialCaseType.E, new OrganizationSpecialCaseTypeDto(ITEM_C, 100));
            put(OrganizationSpecialCaseType.F, new OrganizationSpecialCaseTypeDto(ITEM_E, 20));
        }
    };

    /**
     * Mirrors ABNORMAL_TYPE_MAP one for one, MANUAL_A with A and so on. Each entry holds its own
     * DTO, so editing one map does not change the other.
     */
    Map<RecordType, OrganizationSpecialCaseTypeDto> RECORD_TYPE_MAP = new HashMap<RecordType, OrganizationSpecialCaseTypeDto>() {
        private static final long serialVersionUID = 1L;

        {
            put(RecordType.MANUAL_A, new OrganizationSpecialCaseTypeDto(ITEM_D, 100));
            put(RecordType.MANUAL_B, new OrganizationSpecialCaseTypeDto(ITEM_A, 200));
            put(RecordType.MANUAL_C, new OrganizationSpecialCaseTypeDto(ITEM_B, 100));
            put(RecordType.MANUAL_D, new OrganizationSpecialCaseTypeDto(ITEM_C, 100));
            put(RecordType.MANUAL_E, new OrganizationSpecialCaseTypeDto(ITEM_C, 100));
            put(RecordType.MANUAL_F, new OrganizationSpecialCaseTypeDto(ITEM_E, 20));
        }
    };

    /**
     * Only three levels are present; any other RiskLevel gets null from get.
     */
    Map<RiskLevel, RiskLevelDto> RISK_LEVEL_MAP = new HashMap<RiskLevel, RiskLevelDto>() {
        private static final long serialVersionUID = 1L;

        {
            put(RiskLevel.CRITICAL, new RiskLevelDto("至少6次", 7));
            put(RiskLevel.HIGH, new RiskLevelDto("至少4-6次", 14));
            put(RiskLevel.MEDIUM, new RiskLevelDto("至少3次", 21));
        }
    };

    /**
     * Lists the same six record types that key RECORD_TYPE_MAP, in a fixed order.
     */
    List<RecordType> RECORD_TYPE_MANUAL_SPECIAL = Arrays.asList(RecordType.MANUAL_A, RecordType.MANUAL_B,
            RecordType.MANUAL_C, RecordType.MANUAL_D, RecordType.MANUAL_E, RecordType.MANUAL_F);
}
