/*
 * Maps one violation item: a sequence number, a string number, a name of up to 1000 characters, a
 * regulation and two counts, for level two and level three. getNameText builds a label from num
 * and name.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

@Entity(name = "T_VIOLATION")
public class Violation implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * seq is an Integer and num a string; the label uses num, not seq.
	 */
	private Integer seq;
	private String num;
	private String name;
	private String regulation;
	private Integer numLevel2;// 评为第二级的违规次数
	private Integer numLevel3;// 评为第三级的违规次数

	public Violation() {
	}

	public Violation(Long id) {
		this.id = id;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "violation_generator")
	@SequenceGenerator(name = "violation_generator", sequenceName = "violation_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "SEQ")
	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	@Column(name = "NUM")
	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	@Column(name = "NAME", length = 1000)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// Names without a dot get the number prefixed, as LiveRecord does with its index
	@Transient
	public String getNameText() {
		// name must not be null, or this throws NullPointerException. For num "3" and name "Late
		// arrival" it returns "3. Late arrival"; for name "3.1 Late arrival", which has a dot, it
		// returns the name unchanged. A null num with a dotless name puts "null. " before the
		// name.
		return name.contains(".") ? name : num + ". " + name;
	}

	@Column(name = "REGULATION")
	public String getRegulation() {
		return regulation;
	}

	public void setRegulation(String regulation) {
		this.regulation = regulation;
	}

	@Column(name = "NUM_LEVEL2")
	public Integer getNumLevel2() {
		return numLevel2;
	}

	public void setNumLevel2(Integer numLevel2) {
		this.numLevel2 = numLevel2;
	}

	@Column(name = "NUM_LEVEL3")
	public Integer getNumLevel3() {
		return numLevel3;
	}

	public void setNumLevel3(Integer numLevel3) {
		this.numLevel3 = numLevel3;
	}
}
