// 替身：代替身份证阅读器厂商 SDK 的 cn.com.ralvivan.model.IdentityCardZ（读出的身份证，由 Jackson 从 JSON 填入）。
package cn.com.ralvivan.model;

public class IdentityCardZ {
	/** 姓名 */
	public String name;
	/** 身份证号 */
	public String cardNo;
	/** 住址 */
	public String address;
	/** 照片（JSON 中为 Base64） */
	public byte[] avatar;
}
