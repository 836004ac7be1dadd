/*
 * Holds the rewards carried by one mail: optional money, coin, prestige and certificate values
 * plus a map from prop code to count, where a null numeric field means that reward is absent.
 * addProp accumulates a count per prop code. merge folds another attachment into this one, summing
 * amounts but keeping the larger certificate.
 */
package com.brasaria.logic.model.mail;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class MailAttach implements Serializable{

	private static final long serialVersionUID = -7513366180897387605L;
	
	/**
	 * Single shared instance with every numeric field null and no props.
	 */
	public final static MailAttach  EMPTY_ATTACH =new MailAttach();
	
	private Integer money;
	private Integer coin;
	private Integer prestige;
	private Integer certificate;
	/**
	 * Starts as the immutable shared empty map; addProp swaps in a HashMap before its first write.
	 */
	private Map<String, Integer> props = Collections.emptyMap();
	
	public MailAttach() {
		super();
	}
	
	public MailAttach(Integer money, Integer coin, Integer prestige,
					Integer certificate, Map<String, Integer> props) {
		super();
		this.money = money;
		this.coin = coin;
		this.prestige = prestige;
		this.certificate = certificate;
		this.props = props;
	}
	public Integer getMoney() {
		return money;
	}
	public void setMoney(Integer money) {
		this.money = money;
	}
	public Integer getCoin() {
		return coin;
	}
	public void setCoin(Integer coin) {
		this.coin = coin;
	}
	public Integer getPrestige() {
		return prestige;
	}
	public void setPrestige(Integer prestige) {
		this.prestige = prestige;
	}
	public Integer getCertificate() {
		return certificate;
	}
	public void setCertificate(Integer certificate) {
		this.certificate = certificate;
	}
	public Map<String, Integer> getProps() {
		return props;
	}
	public void setProps(Map<String, Integer> props) {
		this.props = props;
	}
	
	public void addProp(String propCode, int num) {
		// The identity check catches the Collections.emptyMap() default, so put never hits an
		// immutable map; a null map is replaced the same way.
		if(this.props==null||this.props==Collections.EMPTY_MAP){
			this.props=Maps.newHashMap();
		}
		// An existing code's count is increased, e.g. "A" at 3 plus addProp("A", 2) gives 5.
		if(this.props.containsKey(propCode)){
			this.props.put(propCode, this.props.get(propCode)+num);
		}else{
			this.props.put(propCode, num);
		}
	}
	
	public void merge(MailAttach other){
		// Certificate keeps the larger value rather than a sum: 2 and 5 merge to 5. If one side is
		// null, the non-null value is kept.
		if(this.certificate==null&&other.certificate!=null){
			this.certificate=other.certificate;
		}else if(this.certificate!=null&&other.certificate!=null){
			this.certificate=Math.max(this.certificate, other.certificate);
		}
		
		// Coin, money and prestige are summed when both sides are set, e.g. 10 and 4 give 14; a
		// null here takes the other's value.
		if(this.coin==null&&other.coin!=null){
			this.coin=other.coin;
		}else if(this.coin!=null&&other.coin!=null){
			this.coin=this.coin+other.coin;
		}
		
		if(this.money==null&&other.money!=null){
			this.money=other.money;
		}else if(this.money!=null&&other.money!=null){
			this.money=this.money+other.money;
		}
		
		if(this.prestige==null&&other.prestige!=null){
			this.prestige=other.prestige;
		}else if(this.prestige!=null&&other.prestige!=null){
			this.prestige=this.prestige+other.prestige;
		}
		// Other's props go through addProp, so shared codes sum their counts.
		if(other.getProps()!=null){
			for(Map.Entry<String,Integer> entry:other.getProps().entrySet()){
				this.addProp(entry.getKey(), entry.getValue());
			}
		}
	}
	
}
