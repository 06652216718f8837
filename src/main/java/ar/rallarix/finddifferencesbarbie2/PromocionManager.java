/*
 * Holds promotion tables for two tiers and picks two different random indexes for them. Both
 * pickers draw values in an inclusive range and redraw any value already chosen, using isInArray
 * to check.
 */
package ar.rallarix.finddifferencesbarbie2;

public class PromocionManager {

	public static int[] arrayPromocionesPrimerNivel={};
	
	public static String[] arrayLinksPromocionesPrimerNivel={};
	
	public static int[] arrayPromocionesSegundoNivel={};
	
	/**
	 * Store links for the second promotion tier, in the order the other arrays index them.
	 */
	public static String[] arrayLinksPromocionesSegundoNivel={
		"https://play.google.com/store/apps/details?id=com.example.games.buginvasion",
		"https://play.google.com/store/apps/details?id=com.example.games.barbie",	
		"https://play.google.com/store/apps/details?id=com.example.games.finddifferences_vol_tres",	
		"https://play.google.com/store/apps/details?id=com.example.games.finddifferences_vol_dos",			
		"https://play.google.com/store/apps/details?id=com.example.games.finddifferences",
		"https://play.google.com/store/apps/details?id=com.example.games.finddifferences_funnyanimals",
		"https://play.google.com/store/apps/details?id=com.example.games.puzzle",
		"https://play.google.com/store/apps/details?id=com.example.games.puzzle_vol_dos",
		"https://play.google.com/store/apps/details?id=com.example.games.puzzle_vol_tres"
	};
	

	/**
	 * Returns two distinct ints in [limiteInf, limiteSup]. The range must hold at least two
	 * values, or the redraw loop never finishes.
	 */
	public static int[] randomPromotionsPrimerNivel(int limiteInf, int limiteSup)
	{
	int[] resultado = {-1,-1};

	for (int i=0; i<resultado.length; i++){
	        // The inclusive range is scaled and then truncated. For example, with limits 0 and 8,
	        // 9*random lies in [0, 9) and truncates to 0 through 8.
	        int aux = (int) (((limiteSup-limiteInf)+1)*Math.random()+limiteInf);
	        // On a duplicate, i-- cancels the loop's increment, so the same slot is drawn again.
	        if (isInArray(resultado,i+1,aux)) i--; else resultado[i] = aux;

	}
		return resultado;    
	}	
	
	/**
	 * Same algorithm as randomPromotionsPrimerNivel, kept separate for the second tier.
	 */
	public static int[] randomPromotionSegundoNivel(int limiteInf, int limiteSup)
	{
	int[] resultado = {-1,-1};

	for (int i=0; i<resultado.length; i++){
	        int aux = (int) (((limiteSup-limiteInf)+1)*Math.random()+limiteInf);
	        if (isInArray(resultado,i+1,aux)) i--; else resultado[i] = aux;

	}
		return resultado;    
	}	
	
	/**
	 * Only the first allPosition entries are scanned. Callers pass i+1, which takes in the slot
	 * being filled; that slot still holds -1 at this point.
	 */
	private static boolean isInArray(int[] array, int allPosition, int valor){
		boolean encontrado = false;

	for(int i=0; i<allPosition; i++)
	        if (array[i] == valor){ encontrado = true; break; }

	        return encontrado;
	}
}
